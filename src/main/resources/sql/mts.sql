-- Tables of com.calvonia.mts.MtsSql and MtsWebSql. Load into an empty database: psql -d mts -f mts.sql
-- configuration holds named settings; addCamera starts MAC addresses at varname 'mac_addr_start'.

CREATE TABLE configuration (
	varname text PRIMARY KEY,
	varvalue text
);

CREATE TABLE camera_board (
	id serial PRIMARY KEY,
	serial_no text,
	mac_addr text,
	assigned boolean,
	assy_date date
);

CREATE TABLE camera_test_result (
	id serial PRIMARY KEY,
	camera_serial text,
	test_id integer,
	result_high text,
	result_low text,
	result text,
	timestamp text,
	op_id text,
	revision integer,
	comment text,
	pass boolean,
	test_name text,
	fixture_id text,
	cam_id integer,
	image bytea
);

CREATE TABLE camera_serial_test (
	id serial PRIMARY KEY,
	name text,
	type text,
	command text,
	arg text,
	rbytes integer,
	pass_upper text,
	pass_lower text,
	run boolean,
	msleep integer,
	priority integer,
	rv_type text,
	rv_args integer,
	can_cancel boolean,
	stop_on_fail boolean
);

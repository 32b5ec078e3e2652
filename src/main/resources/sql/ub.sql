-- Tables of com.calvonia.ub.UberSql. Load into an empty database: psql -d ub -f ub.sql
-- Ids are -1 where nothing is linked yet, as in ub.Types.
-- store.install_date, hw_paid_thru, sw_paid_thru and rma_record.fail_date are dates and updated_on a
-- timestamp, so that the install-date bounds compare as dates. getStoresLike and getRmasLike match
-- them with ILIKE, which PostgreSQL has only for text, so date and timestamp cast to text implicitly.
CREATE CAST (date AS text) WITH INOUT AS IMPLICIT;
CREATE CAST (timestamp AS text) WITH INOUT AS IMPLICIT;

CREATE TABLE mod_log (
	id serial PRIMARY KEY,
	mod_by text,
	mod_date timestamp
);

CREATE TABLE address_book (
	id serial PRIMARY KEY,
	address text,
	city text,
	state text,
	zip text,
	country text,
	name text,
	phone_one text,
	phone_two text,
	fax text,
	email text,
	mod_id integer DEFAULT -1
);

CREATE TABLE note (
	id serial PRIMARY KEY,
	note_text text
);

CREATE TABLE customer (
	id serial PRIMARY KEY,
	name text,
	addr_id integer DEFAULT -1,
	srv_prv boolean DEFAULT false,
	note_id integer DEFAULT -1
);

CREATE TABLE division (
	id serial PRIMARY KEY,
	name text,
	code text,
	cust_id integer DEFAULT -1,
	sp_id integer DEFAULT -1,
	addr_id integer DEFAULT -1,
	note_id integer DEFAULT -1,
	div_num integer DEFAULT 0
);

CREATE TABLE store (
	id serial PRIMARY KEY,
	name text,
	addr_id integer DEFAULT -1,
	div_id integer DEFAULT -1,
	cont_id integer DEFAULT -1,
	hw_paid_thru date,
	sw_paid_thru date,
	install_date date,
	contact_name text,
	sp_id integer DEFAULT -1,
	sw_mod_id integer DEFAULT -1,
	hw_mod_id integer DEFAULT -1,
	note_id integer DEFAULT -1,
	inst_note_id integer DEFAULT -1,
	inst_status boolean DEFAULT true,
	installer text
);

CREATE TABLE server (
	id serial PRIMARY KEY,
	serial_no text,
	mac_addr text,
	mac_addr_two text,
	install_date date,
	store_id integer DEFAULT -1
);

CREATE TABLE ilcu_info (
	ilcu_id serial PRIMARY KEY,
	serial_no text,
	mac_addr text,
	install_date date,
	lane_no integer DEFAULT -1,
	rma_id integer DEFAULT -1,
	pool_id integer DEFAULT -1,
	mod_id integer DEFAULT -1,
	last_pool integer DEFAULT -1,
	orientation text DEFAULT 'left_normal',
	type text DEFAULT 'Standard',
	facing_lane integer DEFAULT -1
);

CREATE TABLE gen_two (
	id serial PRIMARY KEY,
	serial_no text,
	mac_addr text
);

CREATE TABLE gen_two_ilcu_info (
	ilcu_id integer PRIMARY KEY REFERENCES gen_two (id),
	install_date date,
	lane_no integer DEFAULT -1,
	rma_id integer DEFAULT -1,
	pool_id integer DEFAULT -1,
	mod_id integer DEFAULT -1,
	last_pool integer DEFAULT -1,
	orientation text DEFAULT 'left_normal'
);

CREATE TABLE hw_pool (
	id serial PRIMARY KEY,
	name text,
	cust_id integer DEFAULT -1,
	div_id integer DEFAULT -1,
	store_id integer DEFAULT -1,
	addr_id integer DEFAULT -1,
	note_id integer DEFAULT -1
);

CREATE TABLE sw_hist (
	id serial PRIMARY KEY,
	cust_id integer,
	sent date,
	sw_version text,
	sw_comment text
);

CREATE TABLE mdl_hist (
	id serial PRIMARY KEY,
	div_id integer,
	sent date,
	mdl_version text,
	mdl_comment text
);

CREATE TABLE rma_record (
	id serial PRIMARY KEY,
	fail_date date,
	fail_reason text,
	priority integer DEFAULT 2,
	status integer DEFAULT 1,
	in_warr boolean DEFAULT false,
	sp_id integer DEFAULT -1,
	entered_by text,
	updated_by text,
	updated_on timestamp,
	note_id integer DEFAULT -1,
	resolution text DEFAULT ''
);

CREATE TABLE mail_recipient (
	uber_user text PRIMARY KEY,
	email_address text,
	msg_types text
);

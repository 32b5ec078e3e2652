-- Tables of com.calvonia.mtk.TaskListSql and MtkSql. Load into an empty database: psql -d mtk -f mtk.sql
-- itm_v_cat_id and the image columns are written as bytes (setBytes) and read back as text (a
-- comma-separated id list, Base64 image text), so they are text columns, and bytea_output is 'escape'
-- so that the bytes sent are stored as that same text, not as hex.
DO $$ BEGIN
	EXECUTE format('ALTER DATABASE %I SET bytea_output = %L', current_database(), 'escape');
END $$;

CREATE TABLE task_list (
	id serial PRIMARY KEY,
	description text,
	created timestamp,
	assignee text,
	rep1_name text,
	rep2_name text,
	list text
);

CREATE TABLE item_version (
	itm_v_id serial PRIMARY KEY,
	itm_v_version integer,
	itm_v_upc text,
	itm_v_description text,
	itm_v_mf_code text,
	itm_v_created timestamp,
	itm_v_effective timestamp,
	itm_v_expires timestamp,
	itm_v_modified timestamp,
	itm_v_packaging text,
	itm_v_pl_id integer,
	itm_v_mf_id text,
	itm_v_region text,
	itm_v_origin text,
	itm_v_comment text,
	itm_hdr_id integer,
	itm_v_cat_id text,
	itm_v_vipr_rule text,
	itm_v_report_as text,
	itm_v_last_verified timestamp,
	itm_v_hidden boolean DEFAULT false,
	itm_v_delete boolean DEFAULT false,
	itm_v_archive boolean DEFAULT false
);

CREATE TABLE image_version (
	img_v_id serial PRIMARY KEY,
	itm_v_id integer REFERENCES item_version (itm_v_id),
	img_v_side_id integer,
	img_v_name text,
	img_v_image text,
	img_v_thumbnail text,
	img_v_created timestamp,
	img_v_modified timestamp,
	img_v_crop_top double precision,
	img_v_crop_bottom double precision,
	img_v_crop_left double precision,
	img_v_crop_right double precision,
	img_v_rotation integer,
	img_v_distance double precision,
	img_v_dist_unit text,
	img_v_image_hash text,
	img_v_object_width double precision,
	img_v_object_height double precision,
	img_v_sensor_width double precision,
	img_v_sensor_height double precision
);

CREATE TABLE item_category (
	cat_id serial PRIMARY KEY,
	cat_name text
);

CREATE TABLE manufacturer (
	mf_id text PRIMARY KEY,
	mf_name text
);

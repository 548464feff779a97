-- Tables that LogParser's upserts write: a row per key combination, created on first sight and
-- incremented after. Key columns default to '' since LogParser leaves empty values out.
CREATE DATABASE IF NOT EXISTS metel;
USE metel;

CREATE TABLE IF NOT EXISTS total_click_count (
    `month` varchar(16) NOT NULL DEFAULT '',
    login int NOT NULL DEFAULT 0,
    resource_download int NOT NULL DEFAULT 0,
    course_detail int NOT NULL DEFAULT 0,
    video_play int NOT NULL DEFAULT 0,
    audio_play int NOT NULL DEFAULT 0,
    all_event int NOT NULL DEFAULT 0,
    page_home int NOT NULL DEFAULT 0,
    page_well int NOT NULL DEFAULT 0,
    page_subject int NOT NULL DEFAULT 0,
    page_school int NOT NULL DEFAULT 0,
    page_ap int NOT NULL DEFAULT 0,
    page_standard int NOT NULL DEFAULT 0,
    page_structuring int NOT NULL DEFAULT 0,
    search_fast int NOT NULL DEFAULT 0,
    search_adv int NOT NULL DEFAULT 0,
    search_other int NOT NULL DEFAULT 0,
    PRIMARY KEY (`month`)
);

CREATE TABLE IF NOT EXISTS organ_click_count (
    `month` varchar(16) NOT NULL DEFAULT '',
    oid varchar(64) NOT NULL DEFAULT '',
    times_login int NOT NULL DEFAULT 0,
    times_download int NOT NULL DEFAULT 0,
    times_detail int NOT NULL DEFAULT 0,
    times_search int NOT NULL DEFAULT 0,
    times_total int NOT NULL DEFAULT 0,
    seconds_video int NOT NULL DEFAULT 0,
    seconds_audio int NOT NULL DEFAULT 0,
    PRIMARY KEY (`month`, oid)
);

CREATE TABLE IF NOT EXISTS user_click_count (
    `month` varchar(16) NOT NULL DEFAULT '',
    user_id varchar(64) NOT NULL DEFAULT '',
    times_login int NOT NULL DEFAULT 0,
    times_download int NOT NULL DEFAULT 0,
    times_detail int NOT NULL DEFAULT 0,
    times_search int NOT NULL DEFAULT 0,
    times_total int NOT NULL DEFAULT 0,
    seconds_video int NOT NULL DEFAULT 0,
    seconds_audio int NOT NULL DEFAULT 0,
    PRIMARY KEY (`month`, user_id)
);

CREATE TABLE IF NOT EXISTS total_course (`month` varchar(16) NOT NULL DEFAULT '', rno varchar(64) NOT NULL DEFAULT '', times int NOT NULL DEFAULT 0, PRIMARY KEY (`month`, rno));
CREATE TABLE IF NOT EXISTS organ_course (`month` varchar(16) NOT NULL DEFAULT '', oid varchar(64) NOT NULL DEFAULT '', rno varchar(64) NOT NULL DEFAULT '', times int NOT NULL DEFAULT 0, PRIMARY KEY (`month`, oid, rno));
CREATE TABLE IF NOT EXISTS user_course (`month` varchar(16) NOT NULL DEFAULT '', user_id varchar(64) NOT NULL DEFAULT '', rno varchar(64) NOT NULL DEFAULT '', times int NOT NULL DEFAULT 0, PRIMARY KEY (`month`, user_id, rno));

CREATE TABLE IF NOT EXISTS total_subject (`month` varchar(16) NOT NULL DEFAULT '', code varchar(64) NOT NULL DEFAULT '', times int NOT NULL DEFAULT 0, PRIMARY KEY (`month`, code));
CREATE TABLE IF NOT EXISTS organ_subject (`month` varchar(16) NOT NULL DEFAULT '', oid varchar(64) NOT NULL DEFAULT '', code varchar(64) NOT NULL DEFAULT '', times int NOT NULL DEFAULT 0, PRIMARY KEY (`month`, oid, code));
CREATE TABLE IF NOT EXISTS user_subject (`month` varchar(16) NOT NULL DEFAULT '', user_id varchar(64) NOT NULL DEFAULT '', code varchar(64) NOT NULL DEFAULT '', times int NOT NULL DEFAULT 0, PRIMARY KEY (`month`, user_id, code));

CREATE TABLE IF NOT EXISTS total_school (`month` varchar(16) NOT NULL DEFAULT '', school_id varchar(64) NOT NULL DEFAULT '', times int NOT NULL DEFAULT 0, PRIMARY KEY (`month`, school_id));
CREATE TABLE IF NOT EXISTS organ_school (`month` varchar(16) NOT NULL DEFAULT '', oid varchar(64) NOT NULL DEFAULT '', school_id varchar(64) NOT NULL DEFAULT '', times int NOT NULL DEFAULT 0, PRIMARY KEY (`month`, oid, school_id));
CREATE TABLE IF NOT EXISTS user_school (`month` varchar(16) NOT NULL DEFAULT '', user_id varchar(64) NOT NULL DEFAULT '', school_id varchar(64) NOT NULL DEFAULT '', times int NOT NULL DEFAULT 0, PRIMARY KEY (`month`, user_id, school_id));

CREATE TABLE IF NOT EXISTS total_doctype (`month` varchar(16) NOT NULL DEFAULT '', doc_type varchar(64) NOT NULL DEFAULT '', times int NOT NULL DEFAULT 0, PRIMARY KEY (`month`, doc_type));
CREATE TABLE IF NOT EXISTS organ_doctype (`month` varchar(16) NOT NULL DEFAULT '', oid varchar(64) NOT NULL DEFAULT '', doc_type varchar(64) NOT NULL DEFAULT '', times int NOT NULL DEFAULT 0, PRIMARY KEY (`month`, oid, doc_type));
CREATE TABLE IF NOT EXISTS user_doctype (`month` varchar(16) NOT NULL DEFAULT '', user_id varchar(64) NOT NULL DEFAULT '', doc_type varchar(64) NOT NULL DEFAULT '', times int NOT NULL DEFAULT 0, PRIMARY KEY (`month`, user_id, doc_type));

CREATE TABLE IF NOT EXISTS total_video (`month` varchar(16) NOT NULL DEFAULT '', resource_id varchar(64) NOT NULL DEFAULT '', times_play int NOT NULL DEFAULT 0, PRIMARY KEY (`month`, resource_id));
CREATE TABLE IF NOT EXISTS organ_video (`month` varchar(16) NOT NULL DEFAULT '', oid varchar(64) NOT NULL DEFAULT '', resource_id varchar(64) NOT NULL DEFAULT '', seconds_play int NOT NULL DEFAULT 0, times_play int NOT NULL DEFAULT 0, PRIMARY KEY (`month`, oid, resource_id));
CREATE TABLE IF NOT EXISTS user_video (`month` varchar(16) NOT NULL DEFAULT '', user_id varchar(64) NOT NULL DEFAULT '', resource_id varchar(64) NOT NULL DEFAULT '', seconds_play int NOT NULL DEFAULT 0, times_play int NOT NULL DEFAULT 0, PRIMARY KEY (`month`, user_id, resource_id));

CREATE TABLE IF NOT EXISTS total_audio (`month` varchar(16) NOT NULL DEFAULT '', resource_id varchar(64) NOT NULL DEFAULT '', times_play int NOT NULL DEFAULT 0, PRIMARY KEY (`month`, resource_id));
CREATE TABLE IF NOT EXISTS organ_audio (`month` varchar(16) NOT NULL DEFAULT '', oid varchar(64) NOT NULL DEFAULT '', resource_id varchar(64) NOT NULL DEFAULT '', seconds_play int NOT NULL DEFAULT 0, times_play int NOT NULL DEFAULT 0, PRIMARY KEY (`month`, oid, resource_id));
CREATE TABLE IF NOT EXISTS user_audio (`month` varchar(16) NOT NULL DEFAULT '', user_id varchar(64) NOT NULL DEFAULT '', resource_id varchar(64) NOT NULL DEFAULT '', seconds_play int NOT NULL DEFAULT 0, times_play int NOT NULL DEFAULT 0, PRIMARY KEY (`month`, user_id, resource_id));

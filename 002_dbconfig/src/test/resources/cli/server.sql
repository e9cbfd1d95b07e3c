-- Database for the configurator's tests: its admin APP holds the permissions that conf.xml
-- requires (as roles, see stubs/dbserver); REPORTER holds none.
CREATE ROLE "CREATE TABLE";
CREATE ROLE CREATETAB;
GRANT "CREATE TABLE" TO APP;
GRANT CREATETAB TO APP;
CREATE USER REPORTER PASSWORD 'secret';

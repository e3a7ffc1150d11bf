CREATE DATABASE IF NOT EXISTS sylelix;
-- 3-byte UTF-8: the code's own DDL (etl.transform.MappingTableManager) keys two VARCHAR(512)
-- columns, which fit InnoDB's 3072-byte key limit only so
ALTER DATABASE sylelix CHARACTER SET utf8mb3 COLLATE utf8mb3_general_ci;
CREATE USER IF NOT EXISTS 'sylelix'@'localhost' IDENTIFIED BY 'sylelix';
CREATE USER IF NOT EXISTS 'sylelix'@'127.0.0.1' IDENTIFIED BY 'sylelix';
GRANT ALL PRIVILEGES ON sylelix.* TO 'sylelix'@'localhost';
GRANT ALL PRIVILEGES ON sylelix.* TO 'sylelix'@'127.0.0.1';
FLUSH PRIVILEGES;
-- the rename procedure that dev.sql.SQLEntityClassUtil calls through DBProducts' MySql5 renameSql
USE sylelix;
SOURCE src/main/resources/prefs/sql/lsRenameTable-mysql.sql

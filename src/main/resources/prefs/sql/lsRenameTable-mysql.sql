-- The procedure that MySql5's renameSql in DBProducts.xml calls: it renames table old_name to
-- new_name. Load it into a database with: mysql -u <user> -p <database> < lsRenameTable-mysql.sql
DROP PROCEDURE IF EXISTS lsRenameTable;
DELIMITER //
CREATE PROCEDURE lsRenameTable(IN old_name VARCHAR(64), IN new_name VARCHAR(64))
BEGIN
	SET @rename_table = CONCAT('RENAME TABLE `', old_name, '` TO `', new_name, '`');
	PREPARE rename_table FROM @rename_table;
	EXECUTE rename_table;
	DEALLOCATE PREPARE rename_table;
END //
DELIMITER ;

CREATE TABLE Msgs (
	auto_no INTEGER PRIMARY KEY AUTOINCREMENT,
	name TEXT,
	value TEXT,
	sort_order TEXT,
	sns_type INTEGER DEFAULT 0,
	created INTEGER,
	modified INTEGER
);

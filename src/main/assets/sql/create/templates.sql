CREATE TABLE Templates (
	auto_no INTEGER PRIMARY KEY AUTOINCREMENT,
	name TEXT,
	title TEXT,
	message TEXT,
	default_template INTEGER DEFAULT 0,
	sort_order INTEGER DEFAULT 0,
	parentId INTEGER,
	relationId INTEGER,
	created INTEGER,
	modified INTEGER
);

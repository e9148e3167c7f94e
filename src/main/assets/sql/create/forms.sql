CREATE TABLE forms (
	id INTEGER PRIMARY KEY AUTOINCREMENT,
	name TEXT,
	sort INTEGER DEFAULT 0,
	created INTEGER,
	modified INTEGER,
	opt TEXT,
	notebook_id TEXT,
	notebook_title TEXT
);

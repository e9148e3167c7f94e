CREATE TABLE Posts (
	auto_no INTEGER PRIMARY KEY AUTOINCREMENT,
	title TEXT,
	message TEXT,
	col_image_url TEXT,
	paths TEXT,
	options TEXT,
	sort_order TEXT,
	error TEXT,
	errorsys TEXT,
	sended INTEGER,
	status INTEGER DEFAULT 0,
	reserved INTEGER,
	parentId INTEGER,
	relationId INTEGER,
	created INTEGER,
	modified INTEGER
);

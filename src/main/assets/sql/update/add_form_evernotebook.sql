ALTER TABLE forms ADD COLUMN notebook_id TEXT;
ALTER TABLE forms ADD COLUMN notebook_title TEXT;

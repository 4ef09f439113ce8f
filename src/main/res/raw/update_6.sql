-- Schema update 6: drug information
CREATE TABLE IF NOT EXISTS DRUGS (drugId TEXT, title TEXT, source TEXT, content TEXT, PRIMARY KEY(drugId));

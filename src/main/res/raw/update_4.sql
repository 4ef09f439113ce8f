-- Schema update 4: user data remembers where a module was last used and put on the to-do list
ALTER TABLE MODULE_USERDATA ADD COLUMN lastUsedNavigationEntryId TEXT;
ALTER TABLE MODULE_USERDATA ADD COLUMN todoNavigationEntryId TEXT;

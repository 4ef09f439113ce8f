-- Schema update 1: navigation entries are addressed by their string ids
ALTER TABLE NAVIGATIONS ADD COLUMN navigationEntryId TEXT;
ALTER TABLE NAVIGATIONS ADD COLUMN parentNavigationEntryId TEXT;
CREATE INDEX NAVIGATIONS_parentNavigationEntryId ON NAVIGATIONS (parentNavigationEntryId);

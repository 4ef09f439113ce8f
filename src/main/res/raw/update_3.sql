-- Schema update 3: a module's primary place in the navigation, also for search results
ALTER TABLE MODULES ADD COLUMN primaryNavigationEntryId TEXT;
ALTER TABLE SEARCH_DATA ADD COLUMN primaryNavigationEntryId TEXT;

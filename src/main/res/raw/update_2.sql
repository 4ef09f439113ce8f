-- Schema update 2: leaf types and external links in the navigation
ALTER TABLE NAVIGATIONS ADD COLUMN leafType TEXT;
ALTER TABLE NAVIGATIONS ADD COLUMN link TEXT;

-- Dentistry, clinic and pre-clinic
DELETE FROM NAVIGATIONS WHERE navigationId = 'dentistry#clinic';
DELETE FROM ANCESTORS WHERE navigationId = 'dentistry#clinic';
INSERT INTO NAVIGATIONS (navigationId, id, branchId, title, abbreviation, area, slug, impp, type, sort, leaf, navigationEntryId, rehearsalLocked) VALUES ('dentistry#clinic', 3001, 'b-z-zahnerhaltung', 'Zahnerhaltung', 'zahn', 'clinic', 'z-zahnerhaltung', 0, 'subject', 1, 0, 'z-zahnerhaltung', 0);
INSERT INTO NAVIGATIONS (navigationId, id, parentId, branchId, moduleId, assetId, area, slug, parentSlug, impp, sort, leaf, parentNavigationEntryId, leafType, rehearsalLocked) VALUES ('dentistry#clinic', 3002, 3001, 'b-z-zahnerhaltung', 'm1008', 'lm-karies', 'clinic', 'z-zahnerhaltung/karies', 'z-zahnerhaltung', 0, 1, 1, 'z-zahnerhaltung', 'module', 0);
INSERT INTO ANCESTORS (navigationId, nodeId, ancestorId) VALUES ('dentistry#clinic', 3002, 3001);
DELETE FROM NAVIGATIONS WHERE navigationId = 'dentistry#pre_clinic';
DELETE FROM ANCESTORS WHERE navigationId = 'dentistry#pre_clinic';
INSERT INTO NAVIGATIONS (navigationId, id, branchId, title, abbreviation, area, slug, impp, type, sort, leaf, navigationEntryId, rehearsalLocked) VALUES ('dentistry#pre_clinic', 3010, 'b-z-orale-strukturbiologie', 'Orale Strukturbiologie', 'zahn', 'pre_clinic', 'z-orale-strukturbiologie', 0, 'subject', 1, 0, 'z-orale-strukturbiologie', 0);
INSERT INTO NAVIGATIONS (navigationId, id, parentId, branchId, moduleId, assetId, area, slug, parentSlug, impp, sort, leaf, parentNavigationEntryId, leafType, rehearsalLocked) VALUES ('dentistry#pre_clinic', 3011, 3010, 'b-z-orale-strukturbiologie', 'm1009', 'lm-zahnentwicklung', 'pre_clinic', 'z-orale-strukturbiologie/zahnentwicklung', 'z-orale-strukturbiologie', 0, 1, 1, 'z-orale-strukturbiologie', 'module', 0);
INSERT INTO ANCESTORS (navigationId, nodeId, ancestorId) VALUES ('dentistry#pre_clinic', 3011, 3010);

-- Curriculum of Universitaet Musterstadt
DELETE FROM NAVIGATIONS WHERE navigationId = 'uni-musterstadt';
DELETE FROM ANCESTORS WHERE navigationId = 'uni-musterstadt';
INSERT INTO NAVIGATIONS (navigationId, id, branchId, title, area, slug, impp, type, sort, leaf, navigationEntryId, rehearsalLocked) VALUES ('uni-musterstadt', 7001, 'b-uni-musterstadt-s1', '1. Semester', 'pre_clinic', 'uni-musterstadt-s1', 0, 'semester', 1, 0, 'uni-musterstadt-s1', 0);
INSERT INTO NAVIGATIONS (navigationId, id, parentId, branchId, moduleId, assetId, area, slug, parentSlug, impp, sort, leaf, parentNavigationEntryId, leafType, rehearsalLocked) VALUES ('uni-musterstadt', 7002, 7001, 'b-uni-musterstadt-s1', 'm1001', 'lm-herzzyklus', 'pre_clinic', 'uni-musterstadt-s1/herzzyklus', 'uni-musterstadt-s1', 1, 1, 1, 'uni-musterstadt-s1', 'module', 0);
INSERT INTO NAVIGATIONS (navigationId, id, parentId, branchId, moduleId, assetId, area, slug, parentSlug, impp, sort, leaf, parentNavigationEntryId, leafType, rehearsalLocked) VALUES ('uni-musterstadt', 7003, 7001, 'b-uni-musterstadt-s1', 'm1003', 'lm-schultergelenk', 'pre_clinic', 'uni-musterstadt-s1/schultergelenk', 'uni-musterstadt-s1', 0, 2, 1, 'uni-musterstadt-s1', 'module', 0);
INSERT INTO NAVIGATIONS (navigationId, id, branchId, title, area, slug, impp, type, sort, leaf, navigationEntryId, rehearsalLocked) VALUES ('uni-musterstadt', 7010, 'b-uni-musterstadt-s5', '5. Semester', 'clinic', 'uni-musterstadt-s5', 0, 'semester', 2, 0, 'uni-musterstadt-s5', 0);
INSERT INTO NAVIGATIONS (navigationId, id, parentId, branchId, moduleId, assetId, area, slug, parentSlug, impp, sort, leaf, parentNavigationEntryId, leafType, rehearsalLocked) VALUES ('uni-musterstadt', 7011, 7010, 'b-uni-musterstadt-s5', 'm1004', 'lm-herzinsuffizienz', 'clinic', 'uni-musterstadt-s5/herzinsuffizienz', 'uni-musterstadt-s5', 1, 1, 1, 'uni-musterstadt-s5', 'module', 0);
INSERT INTO NAVIGATIONS (navigationId, id, parentId, branchId, moduleId, assetId, area, slug, parentSlug, impp, sort, leaf, parentNavigationEntryId, leafType, rehearsalLocked) VALUES ('uni-musterstadt', 7012, 7010, 'b-uni-musterstadt-s5', 'm1007', 'lm-borreliose', 'clinic', 'uni-musterstadt-s5/lyme-borreliose', 'uni-musterstadt-s5', 1, 2, 1, 'uni-musterstadt-s5', 'module', 0);
INSERT INTO ANCESTORS (navigationId, nodeId, ancestorId) VALUES ('uni-musterstadt', 7002, 7001);
INSERT INTO ANCESTORS (navigationId, nodeId, ancestorId) VALUES ('uni-musterstadt', 7003, 7001);
INSERT INTO ANCESTORS (navigationId, nodeId, ancestorId) VALUES ('uni-musterstadt', 7011, 7010);
INSERT INTO ANCESTORS (navigationId, nodeId, ancestorId) VALUES ('uni-musterstadt', 7012, 7010);
INSERT OR REPLACE INTO UNIVERSITIES (id, name) VALUES ('uni-musterstadt', 'Universitaet Musterstadt');

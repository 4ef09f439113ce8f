-- Curriculum of Universitaet Beispielburg
DELETE FROM NAVIGATIONS WHERE navigationId = 'uni-beispielburg';
DELETE FROM ANCESTORS WHERE navigationId = 'uni-beispielburg';
INSERT INTO NAVIGATIONS (navigationId, id, branchId, title, area, slug, impp, type, sort, leaf, navigationEntryId, rehearsalLocked) VALUES ('uni-beispielburg', 7501, 'b-uni-beispielburg-herz', 'Modul Herz', 'pre_clinic', 'uni-beispielburg-herz', 0, 'semester', 1, 0, 'uni-beispielburg-herz', 0);
INSERT INTO NAVIGATIONS (navigationId, id, parentId, branchId, moduleId, assetId, area, slug, parentSlug, impp, sort, leaf, parentNavigationEntryId, leafType, rehearsalLocked) VALUES ('uni-beispielburg', 7502, 7501, 'b-uni-beispielburg-herz', 'm1001', 'lm-herzzyklus', 'pre_clinic', 'uni-beispielburg-herz/herzzyklus', 'uni-beispielburg-herz', 1, 1, 1, 'uni-beispielburg-herz', 'module', 0);
INSERT INTO NAVIGATIONS (navigationId, id, parentId, branchId, moduleId, assetId, area, slug, parentSlug, impp, sort, leaf, parentNavigationEntryId, leafType, rehearsalLocked) VALUES ('uni-beispielburg', 7503, 7501, 'b-uni-beispielburg-herz', 'm1002', 'lm-erregungsbildung', 'pre_clinic', 'uni-beispielburg-herz/erregungsbildung-am-herzen', 'uni-beispielburg-herz', 1, 2, 1, 'uni-beispielburg-herz', 'module', 0);
INSERT INTO NAVIGATIONS (navigationId, id, branchId, title, area, slug, impp, type, sort, leaf, navigationEntryId, rehearsalLocked) VALUES ('uni-beispielburg', 7510, 'b-uni-beispielburg-haut', 'Modul Haut', 'clinic', 'uni-beispielburg-haut', 0, 'semester', 2, 0, 'uni-beispielburg-haut', 0);
INSERT INTO NAVIGATIONS (navigationId, id, parentId, branchId, moduleId, assetId, area, slug, parentSlug, impp, sort, leaf, parentNavigationEntryId, leafType, rehearsalLocked) VALUES ('uni-beispielburg', 7511, 7510, 'b-uni-beispielburg-haut', 'm1007', 'lm-borreliose', 'clinic', 'uni-beispielburg-haut/lyme-borreliose', 'uni-beispielburg-haut', 1, 1, 1, 'uni-beispielburg-haut', 'module', 0);
INSERT INTO ANCESTORS (navigationId, nodeId, ancestorId) VALUES ('uni-beispielburg', 7502, 7501);
INSERT INTO ANCESTORS (navigationId, nodeId, ancestorId) VALUES ('uni-beispielburg', 7503, 7501);
INSERT INTO ANCESTORS (navigationId, nodeId, ancestorId) VALUES ('uni-beispielburg', 7511, 7510);
INSERT OR REPLACE INTO UNIVERSITIES (id, name) VALUES ('uni-beispielburg', 'Universitaet Beispielburg');

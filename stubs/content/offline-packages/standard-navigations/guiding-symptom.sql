-- Guiding symptoms
DELETE FROM NAVIGATIONS WHERE navigationId = 'guidingSymptom';
DELETE FROM ANCESTORS WHERE navigationId = 'guidingSymptom';
INSERT INTO NAVIGATIONS (navigationId, id, branchId, title, slug, impp, type, sort, leaf, navigationEntryId, rehearsalLocked) VALUES ('guidingSymptom', 5001, 'b-ls-dyspnoe', 'Dyspnoe', 'ls-dyspnoe', 0, 'guidingSymptom', 1, 0, 'ls-dyspnoe', 0);
INSERT INTO NAVIGATIONS (navigationId, id, parentId, branchId, moduleId, assetId, area, slug, parentSlug, impp, sort, leaf, parentNavigationEntryId, leafType, rehearsalLocked) VALUES ('guidingSymptom', 5002, 5001, 'b-ls-dyspnoe', 'm1004', 'lm-herzinsuffizienz', 'clinic', 'ls-dyspnoe/herzinsuffizienz', 'ls-dyspnoe', 1, 1, 1, 'ls-dyspnoe', 'module', 0);
INSERT INTO NAVIGATIONS (navigationId, id, branchId, title, slug, impp, type, sort, leaf, navigationEntryId, rehearsalLocked) VALUES ('guidingSymptom', 5010, 'b-ls-hautausschlag', 'Hautausschlag', 'ls-hautausschlag', 0, 'guidingSymptom', 2, 0, 'ls-hautausschlag', 0);
INSERT INTO NAVIGATIONS (navigationId, id, parentId, branchId, moduleId, assetId, area, slug, parentSlug, impp, sort, leaf, parentNavigationEntryId, leafType, rehearsalLocked) VALUES ('guidingSymptom', 5011, 5010, 'b-ls-hautausschlag', 'm1007', 'lm-borreliose', 'clinic', 'ls-hautausschlag/lyme-borreliose', 'ls-hautausschlag', 1, 1, 1, 'ls-hautausschlag', 'module', 0);
INSERT INTO ANCESTORS (navigationId, nodeId, ancestorId) VALUES ('guidingSymptom', 5002, 5001);
INSERT INTO ANCESTORS (navigationId, nodeId, ancestorId) VALUES ('guidingSymptom', 5011, 5010);

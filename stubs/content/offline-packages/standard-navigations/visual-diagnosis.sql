-- Visual diagnoses: all, by diagnosis
DELETE FROM NAVIGATIONS WHERE navigationId = 'flat#visualDiagnosis';
DELETE FROM ANCESTORS WHERE navigationId = 'flat#visualDiagnosis';
INSERT INTO NAVIGATIONS (navigationId, id, branchId, moduleId, assetId, area, slug, parentSlug, impp, sort, leaf, parentNavigationEntryId, leafType, rehearsalLocked) VALUES ('flat#visualDiagnosis', 6501, 'b-blickdiagnosen', 'm1006', 'lm-blick-erythema', 'clinic', 'blickdiagnosen/blickdiagnose-roter-ring-am-bein', 'blickdiagnosen', 0, 1, 1, 'blickdiagnosen', 'visualDiagnosis', 0);
DELETE FROM NAVIGATIONS WHERE navigationId = 'diagnosis#visualDiagnosis';
DELETE FROM ANCESTORS WHERE navigationId = 'diagnosis#visualDiagnosis';
INSERT INTO NAVIGATIONS (navigationId, id, branchId, moduleId, assetId, area, slug, parentSlug, impp, sort, leaf, parentNavigationEntryId, leafType, rehearsalLocked) VALUES ('diagnosis#visualDiagnosis', 6502, 'b-blickdiagnosen-diagnosen', 'm1006', 'lm-blick-erythema', 'clinic', 'blickdiagnosen-diagnosen/blickdiagnose-roter-ring-am-bein', 'blickdiagnosen-diagnosen', 0, 1, 1, 'blickdiagnosen-diagnosen', 'visualDiagnosis', 0);

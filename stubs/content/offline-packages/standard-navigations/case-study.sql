-- Case studies: all, by diagnosis (by subject and system: the subject and system navigations)
DELETE FROM NAVIGATIONS WHERE navigationId = 'flat#caseStudy';
DELETE FROM ANCESTORS WHERE navigationId = 'flat#caseStudy';
INSERT INTO NAVIGATIONS (navigationId, id, branchId, moduleId, assetId, area, slug, parentSlug, impp, sort, leaf, parentNavigationEntryId, leafType, rehearsalLocked) VALUES ('flat#caseStudy', 6001, 'b-faelle', 'm1005', 'lm-fall-atemnot', 'clinic', 'faelle/fall-atemnot-bei-belastung', 'faelle', 0, 1, 1, 'faelle', 'caseStudy', 0);
DELETE FROM NAVIGATIONS WHERE navigationId = 'diagnosis#caseStudy';
DELETE FROM ANCESTORS WHERE navigationId = 'diagnosis#caseStudy';
INSERT INTO NAVIGATIONS (navigationId, id, branchId, moduleId, assetId, area, slug, parentSlug, impp, sort, leaf, parentNavigationEntryId, leafType, rehearsalLocked) VALUES ('diagnosis#caseStudy', 6002, 'b-faelle-diagnosen', 'm1005', 'lm-fall-atemnot', 'clinic', 'faelle-diagnosen/fall-atemnot-bei-belastung', 'faelle-diagnosen', 0, 1, 1, 'faelle-diagnosen', 'caseStudy', 0);

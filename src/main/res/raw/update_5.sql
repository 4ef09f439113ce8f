-- Schema update 5: licences per module and diagnosis titles of case studies and visual diagnoses
ALTER TABLE MODULES ADD COLUMN licences TEXT;
ALTER TABLE MODULES ADD COLUMN diagnosisTitle TEXT;

-- Sample data for the host example: one accounting org (100) entrusting its taxes to tax org 110,
-- ledger balances and vouchers that differ from the tax side on some accounts, an earlier compare
-- result with a failed batch (8001) and one to delete (8002), assets for March 2024 and two export
-- declarations.
INSERT INTO t_bos_org VALUES (100, 'HD', '华东公司', TRUE, '1', '1'), (101, 'HN', '华南公司', TRUE, '1', '0'),
  (110, 'HDSW', '华东税务', FALSE, '1', '1');
INSERT INTO t_bd_currency VALUES (1, 'CNY', '人民币', 2), (3, 'EUR', '欧元', 2), (4, 'JPY', '日元', 0), (7, 'USD', '美元', 2);
INSERT INTO t_bd_accountbookstype VALUES (10, 'ZZB', '主账簿');
INSERT INTO t_gl_accountbook VALUES (1, 100, 10, 20);
INSERT INTO t_bd_period VALUES (301, '202401', 2024, 1, '2024-01-01', '2024-01-31', 1, FALSE),
  (302, '202402', 2024, 2, '2024-02-01', '2024-02-29', 1, FALSE),
  (303, '202403', 2024, 3, '2024-03-01', '2024-03-31', 1, FALSE);

-- ledger accounts and March balances (1001 in two currencies: 600 + 400)
INSERT INTO t_bd_accountview VALUES (501, '1001', '库存现金', '1001', 0, 20, 100, '2020-01-01', '2099-12-31', '1'),
  (502, '1002', '银行存款', '1002', 0, 20, 100, '2020-01-01', '2099-12-31', '1'),
  (503, '1002.01', '工商银行', '1002.01', 502, 20, 100, '2020-01-01', '2099-12-31', '1'),
  (504, '2202', '应付账款', '2202', 0, 20, 100, '2020-01-01', '2099-12-31', '-1');
INSERT INTO t_gl_balance VALUES (1, 100, 10, 20, 501, 1, 0, 303, 600), (2, 100, 10, 20, 501, 7, 0, 303, 400),
  (3, 100, 10, 20, 503, 1, 0, 303, 5000), (4, 100, 10, 20, 504, 1, 0, 303, 2000);
INSERT INTO t_gl_voucher VALUES (701, 'JZ-001', 100, 10, 303), (702, 'JZ-002', 100, 10, 303);
INSERT INTO t_gl_voucher_entries VALUES (7011, 701, 1, 501, 500, 0), (7012, 701, 2, 503, 0, 500),
  (7021, 702, 1, 504, 0, 300), (7022, 702, 2, 501, 300, 0);

-- tax accounts and what was taken over from the ledger
INSERT INTO t_tdm_account VALUES ('T1001', '1001', '库存现金', '1001', ' ', 100), ('T1002', '1002', '银行存款', '1002', ' ', 100),
  ('T100201', '1002.01', '工商银行', '1002.01', 'T1002', 100), ('T2202', '2202', '应付账款', '2202', ' ', 100);
INSERT INTO t_tdm_balance_new VALUES (1, 100, '1001', 'T1001', '2024', '03', '主账簿', '财务云', '借', 1000),
  (2, 100, '1002.01', 'T100201', '2024', '03', '主账簿', '财务云', '借', 4800),
  (3, 100, '1002', 'T1002', '2024', '03', '主账簿', '财务云', '借', 300),
  (4, 100, '2202', 'T2202', '2024', '03', '主账簿', '手工录入', '贷', 9999);
INSERT INTO t_tdm_recording_voucher_new VALUES (7011, 100, '1001', 'JZ-001', '1', '2024', '03', '主账簿', '财务云', 500, 0),
  (7012, 100, '1002.01', 'JZ-001', '2', '2024', '03', '主账簿', '财务云', 0, 450),
  (7022, 100, '1001', 'JZ-002', '2', '2024', '03', '主账簿', '财务云', 300, 0),
  (7031, 100, '1002', 'JZ-003', '1', '2024', '03', '主账簿', '财务云', 80, 0);

-- compare schemes and earlier results
INSERT INTO t_tdm_dc_scheme VALUES (1, 'KMYEB', '科目余额表'), (2, 'PZ', '凭证');
INSERT INTO t_tdm_dc_result (fid, fschemeid, fstate, fbillstatus, fdatarange_tag, fsource_count, ftar_count, fsuccess_count) VALUES
  (8001, 1, 'F', 'A', '{"bookTypeIds":[10],"endPeriod":"202403","orgIds":[100],"periodIds":[302,303],"rootAccountNumbers":[],"schemeid":1,"startPeriod":"202402"}', 1, 1, 1),
  (8002, 1, 'S', 'A', '{"bookTypeIds":[10],"endPeriod":"202401","orgIds":[100],"periodIds":[301],"rootAccountNumbers":[],"schemeid":1,"startPeriod":"202401"}', 0, 0, 0),
  (8003, 2, 'R', 'A', '{"bookTypeIds":[10],"endPeriod":"202403","orgIds":[100],"periodIds":[303],"rootAccountNumbers":["1002"],"schemeid":2,"startPeriod":"202403"}', 0, 0, 0);
INSERT INTO t_tdm_dc_resultlog (fid, fresultid, fstate, fdatarange_tag, fsource_count, ftar_count, fsuccess_count) VALUES
  (8101, 8001, 'S', '{"bookTypeId":10,"bookTypeName":"主账簿","logId":8101,"orgId":100,"orgName":"华东公司","periodId":302,"periodNumber":202402,"resultId":8001,"retry":false,"rootAccountNumbers":[],"schemeId":1}', 1, 1, 1),
  (8102, 8001, 'F', '{"accountTableId":20,"bookTypeId":10,"bookTypeName":"主账簿","logId":8102,"orgId":100,"orgName":"华东公司","periodId":303,"periodNumber":202403,"resultId":8001,"retry":false,"rootAccountNumbers":[],"schemeId":1}', 0, 0, 0),
  (8201, 8002, 'S', '{}', 0, 0, 0);
INSERT INTO t_tdm_dc_balancesum (fid, fresultid, forgid, faccountnumber, faccountname, fperiodnumber, faccountbookstype, fstate) VALUES
  (8301, 8001, 100, '1001', '库存现金', 202402, '主账簿', '0'), (8302, 8001, 100, '1001', '库存现金', 202403, '主账簿', '1'),
  (8303, 8002, 100, '1001', '库存现金', 202401, '主账簿', '0');
INSERT INTO t_tdm_dc_balance (fid, fresultid, ftotalid, forgid, faccountnumber, faccountname, fperiodnumber, faccountbookstype, fstate, fdifftype) VALUES
  (8401, 8001, 8301, 100, '1001', '库存现金', 202402, '主账簿', '0', ' '), (8402, 8001, 8302, 100, '1001', '库存现金', 202403, '主账簿', '1', 'A'),
  (8403, 8002, 8303, 100, '1001', '库存现金', 202401, '主账簿', '0', ' ');

-- tax org 110: taxpayer, taxation system 40, tax area 50; org 101 entrusts nobody and pays no taxes
INSERT INTO t_tctb_orgrelation VALUES (1, 100, 110, TRUE, '1');
INSERT INTO t_tctb_taxc_main VALUES (1, 110, TRUE, '1');
INSERT INTO t_bd_taxationsys VALUES (40, 'CN', '1');
INSERT INTO t_bastax_taxareagroup VALUES (50, 'SH', '1');
INSERT INTO t_bastax_taxorg VALUES (1, 110);
INSERT INTO t_bastax_taxorg_entryentity VALUES (11, 1, 1, 40);
INSERT INTO t_bastax_taxorg_entryentity_entry_taxarea VALUES (111, 11, 50);

-- tax asset classes, the mapping from accounting classes, general and accelerated policies
INSERT INTO t_tpo_taxassetclass VALUES (901, '701020102', '机器设备'), (902, '701020301', '电子设备'),
  (1873325183838727169, '7010299', '加速折旧');
INSERT INTO t_tdm_asset_mapping VALUES (1, 40, 50, '1');
INSERT INTO t_tdm_asset_mapping_entryentity VALUES (11, 1, 1, 'JQSB', 901), (12, 1, 2, 'DZSB', 902);
INSERT INTO t_tpo_yb_depreciation VALUES (1, '1');
INSERT INTO t_tpo_yb_depreciation_entryentity VALUES (901, 1, 1, '2008-01-01', NULL, 0.1, 120, 'pjnx'),
  (902, 1, 2, '2008-01-01', NULL, 0.3333, 36, 'pjnx'), (1873325183838727169, 1, 3, '2019-01-01', NULL, 0.2, 60, 'sbjs');

-- assets: ZC001 new, ZC002 carded in February, ZC003 already carded in March, ZC004 cleaned in January
INSERT INTO t_tdm_asset_data (fid, ftaxorgid, fassetcode, fassetname, fstartdate, fassetclass, fassetstatus, fcleaningdate,
  fassetsvalue, faccamortizationperiods, faccresidualvalue, faccdepreciationmethod, fenable) VALUES
  (601, 100, 'ZC001', '数控机床', '2023-01-15', 'JQSB', 'on', NULL, 120000, 60, 6000, 'pjnx', '1'),
  (602, 100, 'ZC002', '服务器', '2022-05-01', 'DZSB', 'on', NULL, 3000000, 36, 0, 'pjnx', '1'),
  (603, 100, 'ZC003', '叉车', '2021-03-01', 'CC', 'stop', NULL, 80000, 48, 4000, 'pjnx', '1'),
  (604, 100, 'ZC004', '打印机', '2020-03-01', 'DZSB', 'clean', '2024-01-31', 5000, 36, 0, 'pjnx', '1');
INSERT INTO t_tdm_asset_taxc_card (fid, fnumber, fassetdataid, faccountorgid, ftaxorgid, ftaxationsysid, ftaxareaid,
  faccountingperiod, ftaxaccountingbook, fassetclass, fassetsvalue, faccamortizationperiods, faccresidualvalue,
  ftaxresidualvalue, ftaxassetclassid, ftaxbase, ftaxdepreciation, fdepreciationadjustmethod, ftaxamortizationperiods,
  ftaxdepreciatedperiods, fbooktaxdifferenttype, ftaxaccumulateddepamount) VALUES
  (651, 'ZC002-0001', 602, 100, 110, 40, 50, '2024-02-01', 'ybzj', 'DZSB', 3000000, 36, 0, 0, 902, 2950000, 0.3333, 'pjnx', 36, 21, '0', 0),
  (652, 'ZC002-0002', 602, 100, 110, 40, 50, '2024-02-01', 'jszj', 'DZSB', 3000000, 36, 0, 0, 902, 2950000, 0.5, 'sbjs', 24, 21, ' ', 0),
  (653, 'ZC003-0001', 603, 100, 110, 40, 50, '2024-03-01', 'ybzj', 'CC', 80000, 48, 4000, 4000, NULL, 80000, 0, ' ', 48, 3, ' ', 0),
  (654, 'ZC003-0002', 603, 100, 110, 40, 50, '2024-03-01', 'jszj', 'CC', 80000, 48, 4000, 4000, NULL, 80000, 0, ' ', 48, 3, ' ', 0);

-- export declarations (the caller's rows) and the tcetr parameters and rates they are priced with
CREATE TABLE t_example_export (fid BIGINT PRIMARY KEY, forgid BIGINT, fexportdate DATE, ftradeway VARCHAR(10),
  ffreightcurrencyid BIGINT, ffreightamount DECIMAL(23,2), fpremiumcurrencyid BIGINT, fpremiumamount DECIMAL(23,2),
  fsundrycurrencyid BIGINT, fsundryamount DECIMAL(23,2), fmylajcurrencyid BIGINT, ffreightex DECIMAL(23,10),
  fpremiumex DECIMAL(23,10), fsundryex DECIMAL(23,10));
CREATE TABLE t_example_export_entry (fid BIGINT PRIMARY KEY, fheadid BIGINT, fseq INT, ftradecurrencyid BIGINT,
  ftradeqty DECIMAL(23,4), ftradeprice DECIMAL(23,4), ftradeamount DECIMAL(23,2), ftradeex DECIMAL(23,10),
  fyfamount DECIMAL(23,2), fbfamount DECIMAL(23,2), fzfamount DECIMAL(23,2), fmylaj DECIMAL(23,2));
COMMENT ON COLUMN t_example_export.forgid IS 'bos_org';
COMMENT ON COLUMN t_example_export.ffreightcurrencyid IS 'bd_currency';
COMMENT ON COLUMN t_example_export.fpremiumcurrencyid IS 'bd_currency';
COMMENT ON COLUMN t_example_export.fsundrycurrencyid IS 'bd_currency';
COMMENT ON COLUMN t_example_export.fmylajcurrencyid IS 'bd_currency';
COMMENT ON COLUMN t_example_export_entry.ftradecurrencyid IS 'bd_currency';
INSERT INTO t_example_export (fid, forgid, fexportdate, ftradeway, ffreightcurrencyid, ffreightamount, fpremiumcurrencyid,
  fpremiumamount, fsundrycurrencyid, fsundryamount, fmylajcurrencyid) VALUES
  (1, 100, '2024-03-15', 'cif', 1, 100, 7, 10, 3, 20, 7), (2, 100, '2024-03-20', 'fob', 1, 0, 7, 0, 3, 0, 7),
  (3, 101, '2024-03-15', 'exw', 1, 100, 7, 10, 3, 20, 7);
INSERT INTO t_example_export_entry (fid, fheadid, fseq, ftradecurrencyid, ftradeqty, ftradeprice) VALUES
  (11, 1, 1, 3, 10, 10), (12, 1, 2, 7, 4, 25), (13, 1, 3, 4, 1, 100), (21, 2, 1, 3, 3, 1.005), (31, 3, 1, 7, 2, 50);
INSERT INTO t_bos_appparam VALUES (1, 'tcetr', 100, 'extable', NULL, 30), (2, 'tcetr', 100, 'extype', 'zjhl', NULL),
  (3, 'tcetr', 100, 'exlogic', 'qcz', NULL);
INSERT INTO t_bd_exrate VALUES (1, 30, 1, 7, '1', '2024-01-01', 0.14), (2, 30, 1, 7, '1', '2024-03-01', 0.1389),
  (3, 30, 3, 7, '1', '2024-03-01', 1.08), (4, 30, 4, 7, '1', '2024-03-01', 0.0067), (5, 30, 3, 7, '2', '2024-03-01', 1.1);

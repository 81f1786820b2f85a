-- Tables of the tax data module (tdm). Entity x is table t_x; a reference column fpid carries the
-- referenced entity as its comment; entry collection e of x is table t_x_e (fheadid, fseq).

-- data compare
CREATE TABLE t_tdm_dc_scheme (fid BIGINT PRIMARY KEY, fnumber VARCHAR(50), fname VARCHAR(100));
CREATE TABLE t_tdm_dc_result (fid BIGINT PRIMARY KEY, fschemeid BIGINT, fstate CHAR(1), fbillstatus CHAR(1),
  fstarttime TIMESTAMP, fendtime TIMESTAMP, fcreatorid BIGINT, fdatarange_tag LONGVARCHAR, ferrormsg_tag LONGVARCHAR,
  fsource_count INT DEFAULT 0, ftar_count INT DEFAULT 0, ftar_noexistcount INT DEFAULT 0, ftar_diffcount INT DEFAULT 0,
  fsuccess_count INT DEFAULT 0);
COMMENT ON COLUMN t_tdm_dc_result.fschemeid IS 'tdm_dc_scheme';
CREATE TABLE t_tdm_dc_resultlog (fid BIGINT PRIMARY KEY, fresultid BIGINT, fstate CHAR(1), fstarttime TIMESTAMP,
  fendtime TIMESTAMP, fdatarange_tag LONGVARCHAR, fsource_count INT DEFAULT 0, ftar_count INT DEFAULT 0,
  ftar_noexistcount INT DEFAULT 0, ftar_diffcount INT DEFAULT 0, fsuccess_count INT DEFAULT 0);
CREATE TABLE t_tdm_dc_balance (fid BIGINT PRIMARY KEY, fresultid BIGINT, ftotalid BIGINT, forgid BIGINT,
  faccountnumber VARCHAR(50), faccountname VARCHAR(100), fperiodnumber INT, faccountbookstype VARCHAR(100),
  fdebitbegin_src DECIMAL(23,2), fcreditbegin_src DECIMAL(23,2), fdebitbegin_dest DECIMAL(23,2),
  fcreditbegin_dest DECIMAL(23,2), fstate CHAR(1), fdifftype CHAR(1));
CREATE TABLE t_tdm_dc_balancesum (fid BIGINT PRIMARY KEY, fresultid BIGINT, forgid BIGINT,
  faccountnumber VARCHAR(50), faccountname VARCHAR(100), fperiodnumber INT, faccountbookstype VARCHAR(100),
  fdebitbegin_src DECIMAL(23,2), fcreditbegin_src DECIMAL(23,2), fdebitbegin_dest DECIMAL(23,2),
  fcreditbegin_dest DECIMAL(23,2), fstate CHAR(1));
CREATE TABLE t_tdm_dc_voucher (fid BIGINT PRIMARY KEY, fresultid BIGINT, ftotalid BIGINT, forgid BIGINT,
  faccountnumber VARCHAR(50), faccountname VARCHAR(100), fperiodnumber INT, faccountbookstype VARCHAR(100),
  fvouchercode VARCHAR(50), fvoucherrow VARCHAR(20), fdebitbegin_src DECIMAL(23,2), fcreditbegin_src DECIMAL(23,2),
  fdebitbegin_dest DECIMAL(23,2), fcreditbegin_dest DECIMAL(23,2), fstate CHAR(1), fdifftype CHAR(1));
CREATE TABLE t_tdm_dc_vouchersum (fid BIGINT PRIMARY KEY, fresultid BIGINT, forgid BIGINT,
  faccountnumber VARCHAR(50), faccountname VARCHAR(100), fperiodnumber INT, faccountbookstype VARCHAR(100),
  fdebitbegin_src DECIMAL(23,2), fcreditbegin_src DECIMAL(23,2), fdebitbegin_dest DECIMAL(23,2),
  fcreditbegin_dest DECIMAL(23,2), fstate CHAR(1), fsource_count INT, ftar_count INT);

-- tax accounts; a root account's parent id is a single space
CREATE TABLE t_tdm_account (fid VARCHAR(36) PRIMARY KEY, fnumber VARCHAR(50), fname VARCHAR(100),
  flongnumber VARCHAR(200), fparentid VARCHAR(36) DEFAULT ' ' NOT NULL, forgid BIGINT);
COMMENT ON COLUMN t_tdm_account.fparentid IS 'tdm_account';
COMMENT ON COLUMN t_tdm_account.forgid IS 'bos_org';
-- balances and vouchers taken over from the ledger; billno is the tax account number
CREATE TABLE t_tdm_balance_new (fid BIGINT PRIMARY KEY, forgid BIGINT, fbillno VARCHAR(50), fbalanceid VARCHAR(36),
  faccountyear VARCHAR(4), faccountperiod VARCHAR(2), faccountbookstype VARCHAR(100), fsourcesys VARCHAR(50),
  fopeningbalancetype VARCHAR(10), fopeninglocalcurrency DECIMAL(23,2));
COMMENT ON COLUMN t_tdm_balance_new.fbalanceid IS 'tdm_account';
CREATE TABLE t_tdm_recording_voucher_new (fid BIGINT PRIMARY KEY, forgid BIGINT, fbillno VARCHAR(50),
  fvouchercode VARCHAR(50), fvoucherrow VARCHAR(20), faccountyear VARCHAR(4), faccountperiod VARCHAR(2),
  faccountbookstype VARCHAR(100), fsourcesys VARCHAR(50), fdebitlocalcurrency DECIMAL(23,2),
  fcreditlocalcurrency DECIMAL(23,2));

-- assets; taxorg of an asset row holds its accounting org
CREATE TABLE t_tdm_asset_data (fid BIGINT PRIMARY KEY, ftaxorgid BIGINT, fassetcode VARCHAR(50), fassetname VARCHAR(100),
  fstartdate DATE, fassetclass VARCHAR(50) DEFAULT ' ', fassetstatus VARCHAR(10), fcleaningdate DATE,
  fassetsvalue DECIMAL(23,2), fnodepreciation VARCHAR(10) DEFAULT ' ', frdaddition VARCHAR(10) DEFAULT ' ',
  fstoragelocation VARCHAR(100) DEFAULT ' ', fassetuse VARCHAR(100) DEFAULT ' ', finitval DECIMAL(23,2),
  faccamortizationperiods INT, faccresidualvalue DECIMAL(23,2), faccdepreciationmethod VARCHAR(20) DEFAULT ' ',
  fenable CHAR(1));
COMMENT ON COLUMN t_tdm_asset_data.ftaxorgid IS 'bos_org';
CREATE TABLE t_tdm_asset_taxc_card (fid BIGINT PRIMARY KEY, fnumber VARCHAR(80), fcreatorid BIGINT,
  fcreatetime TIMESTAMP, fstatus CHAR(1), fenable CHAR(1), fassetstatus VARCHAR(10), faccountingperiod DATE,
  fassetdataid BIGINT, faccountorgid BIGINT, ftaxorgid BIGINT, ftaxationsysid BIGINT, ftaxareaid BIGINT,
  fcurrencyid BIGINT, fpolicyconfirmationstatus CHAR(1), fdatasource VARCHAR(20), ftaxaccountingbook VARCHAR(10),
  fstartdate DATE, fassetclass VARCHAR(50) DEFAULT ' ', fassetsvalue DECIMAL(23,2), fnodepreciation VARCHAR(10) DEFAULT ' ',
  frdaddition VARCHAR(10) DEFAULT ' ', fassetuse VARCHAR(100) DEFAULT ' ', faccamortizationperiods INT,
  faccresidualvalue DECIMAL(23,2), faccdepreciationmethod VARCHAR(20) DEFAULT ' ', ftaxresidualvalue DECIMAL(23,2),
  fdepreciationstatus CHAR(1), ftaxassetclassid BIGINT, fquicktaxassetclassid BIGINT, ftaxbase DECIMAL(23,2),
  ftaxdepreciation DECIMAL(23,6), fdepreciationadjustmethod VARCHAR(20) DEFAULT ' ', ftaxamortizationperiods INT,
  ftaxdepreciatedperiods INT, ftaxsurplusdepperiods INT, fnetamount DECIMAL(23,2),
  fbooktaxdifferent VARCHAR(10) DEFAULT ' ', fbooktaxdifferenttype VARCHAR(20) DEFAULT ' ',
  ftaxcurrentdepamount DECIMAL(23,2), ftaxthisyeardepamount DECIMAL(23,2), ftaxaccumulateddepamount DECIMAL(23,2));
COMMENT ON COLUMN t_tdm_asset_taxc_card.fcreatorid IS 'bos_user';
COMMENT ON COLUMN t_tdm_asset_taxc_card.fassetdataid IS 'tdm_asset_data';
COMMENT ON COLUMN t_tdm_asset_taxc_card.faccountorgid IS 'bos_org';
COMMENT ON COLUMN t_tdm_asset_taxc_card.ftaxorgid IS 'bos_org';
COMMENT ON COLUMN t_tdm_asset_taxc_card.ftaxationsysid IS 'bd_taxationsys';
COMMENT ON COLUMN t_tdm_asset_taxc_card.ftaxareaid IS 'bastax_taxareagroup';
COMMENT ON COLUMN t_tdm_asset_taxc_card.fcurrencyid IS 'bd_currency';
COMMENT ON COLUMN t_tdm_asset_taxc_card.ftaxassetclassid IS 'tpo_taxassetclass';
COMMENT ON COLUMN t_tdm_asset_taxc_card.fquicktaxassetclassid IS 'tpo_taxassetclass';
-- accounting asset class to tax asset class, per taxation system and tax area
CREATE TABLE t_tdm_asset_mapping (fid BIGINT PRIMARY KEY, ftaxationsysid BIGINT, ftaxareaid BIGINT, fenable CHAR(1));
CREATE TABLE t_tdm_asset_mapping_entryentity (fid BIGINT PRIMARY KEY, fheadid BIGINT, fseq INT,
  faccountassettype VARCHAR(50), ftaxassettypeid BIGINT);
COMMENT ON COLUMN t_tdm_asset_mapping_entryentity.ftaxassettypeid IS 'tpo_taxassetclass';

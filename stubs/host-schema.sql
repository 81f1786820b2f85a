-- Stand-in for the host platform: the platform's own tables that the module reads, in their
-- plainest form. Entity x is table t_x; a reference column fpid carries the referenced entity as
-- its comment; entry collection e of x is table t_x_e (fheadid, fseq).
CREATE SEQUENCE t_bos_id START WITH 100001;

CREATE TABLE t_bos_org (fid BIGINT PRIMARY KEY, fnumber VARCHAR(50), fname VARCHAR(100), fisbizorg BOOLEAN,
  fenable CHAR(1), fistax CHAR(1));
CREATE TABLE t_bd_currency (fid BIGINT PRIMARY KEY, fnumber VARCHAR(10), fname VARCHAR(50), famtprecision INT);
CREATE TABLE t_bd_accountbookstype (fid BIGINT PRIMARY KEY, fnumber VARCHAR(50), fname VARCHAR(100));
CREATE TABLE t_gl_accountbook (fid BIGINT PRIMARY KEY, forgid BIGINT, fbookstypeid BIGINT, faccounttableid BIGINT);
CREATE TABLE t_bd_period (fid BIGINT PRIMARY KEY, fnumber VARCHAR(10), fperiodyear INT, fperiodnumber INT,
  fbegindate DATE, fenddate DATE, fperiodtype INT, fisadjustperiod BOOLEAN);
-- ledger accounts; dc is the direction, 1 debit and -1 credit; a root account's parent id is 0
CREATE TABLE t_bd_accountview (fid BIGINT PRIMARY KEY, fnumber VARCHAR(50), fname VARCHAR(100),
  flongnumber VARCHAR(200), fparentid BIGINT DEFAULT 0, faccounttableid BIGINT, fcreateorgid BIGINT,
  fstartdate DATE, fenddate DATE, fdc VARCHAR(2));
CREATE TABLE t_gl_balance (fid BIGINT PRIMARY KEY, forgid BIGINT, fbooktypeid BIGINT, faccounttableid BIGINT,
  faccountid BIGINT, fcurrencyid BIGINT, fmeasureunitid BIGINT, fperiodid BIGINT, fbeginlocal DECIMAL(23,2));
COMMENT ON COLUMN t_gl_balance.faccountid IS 'bd_accountview';
CREATE TABLE t_gl_voucher (fid BIGINT PRIMARY KEY, fbillno VARCHAR(50), forgid BIGINT, fbooktypeid BIGINT, fperiodid BIGINT);
CREATE TABLE t_gl_voucher_entries (fid BIGINT PRIMARY KEY, fheadid BIGINT, fseq INT, faccountid BIGINT,
  fdebitlocal DECIMAL(23,2), fcreditlocal DECIMAL(23,2));
COMMENT ON COLUMN t_gl_voucher_entries.faccountid IS 'bd_accountview';

-- tax orgs, their taxation system and tax areas
CREATE TABLE t_bd_taxationsys (fid BIGINT PRIMARY KEY, fnumber VARCHAR(50), fenable CHAR(1));
CREATE TABLE t_bastax_taxareagroup (fid BIGINT PRIMARY KEY, fnumber VARCHAR(50), fenable CHAR(1));
CREATE TABLE t_bastax_taxorg (fid BIGINT PRIMARY KEY, forgid BIGINT);
CREATE TABLE t_bastax_taxorg_entryentity (fid BIGINT PRIMARY KEY, fheadid BIGINT, fseq INT, fentry_taxationsysid BIGINT);
COMMENT ON COLUMN t_bastax_taxorg_entryentity.fentry_taxationsysid IS 'bd_taxationsys';
CREATE TABLE t_bastax_taxorg_entryentity_entry_taxarea (fid BIGINT PRIMARY KEY, fheadid BIGINT, ffbasedataid_id BIGINT);
CREATE TABLE t_tctb_taxc_main (fid BIGINT PRIMARY KEY, forgid BIGINT, fistaxpayer BOOLEAN, fenable CHAR(1));
CREATE TABLE t_tctb_orgrelation (fid BIGINT PRIMARY KEY, faccountorgid BIGINT, ftaxorgid BIGINT, fisdefault BOOLEAN,
  fenable CHAR(1));

-- tax asset classes and the general depreciation policy (one entry per tax asset class)
CREATE TABLE t_tpo_taxassetclass (fid BIGINT PRIMARY KEY, fclassnumber VARCHAR(50), fname VARCHAR(100));
CREATE TABLE t_tpo_yb_depreciation (fid BIGINT PRIMARY KEY, fenable CHAR(1));
CREATE TABLE t_tpo_yb_depreciation_entryentity (fid BIGINT PRIMARY KEY, fheadid BIGINT, fseq INT, fstartdate DATE,
  fenddate DATE, fdepreciation DECIMAL(23,6), fperiod INT, fadjustway VARCHAR(20));

-- app parameters (a base-data value is held as valueid) and exchange rates
CREATE TABLE t_bos_appparam (fid BIGINT PRIMARY KEY, fappnumber VARCHAR(50), forgid BIGINT, fkey VARCHAR(50),
  fvalue VARCHAR(200), fvalueid BIGINT);
CREATE TABLE t_bd_exrate (fid BIGINT PRIMARY KEY, fexratetableid BIGINT, fsourcecurrencyid BIGINT,
  ftargetcurrencyid BIGINT, fconvertmode CHAR(1), feffectdate DATE, frate DECIMAL(23,10));

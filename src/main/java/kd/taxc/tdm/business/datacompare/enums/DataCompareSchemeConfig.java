/*
 * Holds the fixed settings of one data comparison scheme: the scheme id, the form ids and table
 * names of its summary, detail and report forms, and the class names of its calculate, fetch and
 * result services and of its context class. Instances can only be made through the nested Builder,
 * reached by custom() and finished by build(). The outer class has no setters, so a built config
 * keeps its values. The service getters turn the stored class names into new objects on every call
 * instead of holding service instances.
 */
package kd.taxc.tdm.business.datacompare.enums;

import kd.bos.dataentity.TypesContainer;
import kd.taxc.tdm.business.datacompare.service.IDataCalculateService;
import kd.taxc.tdm.business.datacompare.service.IDataFetchService;
import kd.taxc.tdm.business.datacompare.service.IDataResultService;

/**
 * @Description 数据校验方案配置
 */
public class DataCompareSchemeConfig {
    private Long schemeId = null;
    private String totalFormId = null;
    private String totalTableName = null;
    private String detailFormId = null;
    private String detailTableName = null;
    private String reportFormId = null;
    /**
     * These three fields are fully qualified class names, not objects; the matching getters create
     * the instances when they are called.
     */
    private String calculateService = null;
    private String fetchService = null;
    private String resultService = null;
    /**
     * Unlike the service names, the context class name is handed back as text and is not
     * instantiated here.
     */
    private String contextClass = null;

    public Long getSchemeId() {
        return schemeId;
    }

    public String getTotalFormId() {
        return totalFormId;
    }

    public String getTotalTableName() {
        return totalTableName;
    }

    public String getDetailFormId() {
        return detailFormId;
    }

    public String getDetailTableName() {
        return detailTableName;
    }

    public String getReportFormId() {
        return reportFormId;
    }

    public String getContextClass() {
        return contextClass;
    }

    public IDataCalculateService getCalculateService() {
        // Each call creates a new instance, so no state is shared between callers. If the named
        // class does not implement IDataCalculateService, this cast fails with a
        // ClassCastException.
        return (IDataCalculateService) TypesContainer.createInstance(this.calculateService);
    }

    public IDataFetchService getFetchService() {
        return (IDataFetchService) TypesContainer.createInstance(this.fetchService);
    }

    public IDataResultService getResultService() {
        return (IDataResultService) TypesContainer.createInstance(this.resultService);
    }

    public static Builder custom() {
        return new Builder();
    }

    /**
     * Private, so the Builder is the only way in. All but the first argument are Strings, so a
     * swapped order in build() would still compile.
     */
    private DataCompareSchemeConfig(Long schemeId, String totalFormId, String totalTableName, String detailFormId, String detailTableName, String reportFormId, String calculateService, String fetchService, String resultService, String contextClass) {
        this.schemeId = schemeId;
        this.totalFormId = totalFormId;
        this.totalTableName = totalTableName;
        this.detailFormId = detailFormId;
        this.detailTableName = detailTableName;
        this.reportFormId = reportFormId;
        this.calculateService = calculateService;
        this.fetchService = fetchService;
        this.resultService = resultService;
        this.contextClass = contextClass;
    }

    /**
     * Every Builder field starts as null, and any setter left uncalled passes null into the
     * config. Each setter returns the same Builder so that calls can be chained.
     */
    public static class Builder {
        private Long schemeId = null;
        private String totalFormId = null;
        private String totalTableName = null;
        private String detailFormId = null;
        private String detailTableName = null;
        private String reportFormId = null;
        private String calculateService = null;
        private String fetchService = null;
        private String resultService = null;
        private String contextClass = null;

        /**
         * Can be called more than once; each call makes a new config from the Builder's current
         * values.
         */
        public DataCompareSchemeConfig build() {
            return new DataCompareSchemeConfig(schemeId, totalFormId, totalTableName, detailFormId, detailTableName, reportFormId, calculateService, fetchService, resultService, contextClass);
        }

        public Builder setSchemeId(Long schemeId) {
            this.schemeId = schemeId;
            return this;
        }

        public Builder setTotalFormId(String totalFormId) {
            this.totalFormId = totalFormId;
            return this;
        }

        public Builder setTotalTableName(String totalTableName) {
            this.totalTableName = totalTableName;
            return this;
        }

        public Builder setDetailFormId(String detailFormId) {
            this.detailFormId = detailFormId;
            return this;
        }

        public Builder setDetailTableName(String detailTableName) {
            this.detailTableName = detailTableName;
            return this;
        }

        public Builder setReportFormId(String reportFormId) {
            this.reportFormId = reportFormId;
            return this;
        }

        public Builder setCalculateService(String calculateService) {
            this.calculateService = calculateService;
            return this;
        }

        public Builder setFetchService(String fetchService) {
            this.fetchService = fetchService;
            return this;
        }

        public Builder setResultService(String resultService) {
            this.resultService = resultService;
            return this;
        }

        public Builder setContextClass(String contextClass) {
            this.contextClass = contextClass;
            return this;
        }
    }
}

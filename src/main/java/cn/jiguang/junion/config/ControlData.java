/*
 * Plain holder the control config is read into, with setters for filling it and getters for
 * reading it. It holds two nested types: service entries with a name and an order, and supplier
 * configs whose domains and report switches are looked up by key. Supplier lookups use the list
 * and maps exactly as they were set.
 */
package cn.jiguang.junion.config;

import java.util.List;
import java.util.Map;

/**
 * The control config: whether the library is enabled, the content and ad services in order, and
 * each supplier's domains and report switches.
 */
public class ControlData {

    private int enabled;
    private List<ServiceItem> services;
    private List<ServiceItem> adServices;
    private List<SupplierConfig> suppliers;

    public int getEnabled() {
        return enabled;
    }

    public void setEnabled(int enabled) {
        this.enabled = enabled;
    }

    public List<ServiceItem> getServices() {
        return services;
    }

    public void setServices(List<ServiceItem> services) {
        this.services = services;
    }

    public List<ServiceItem> getAdServices() {
        return adServices;
    }

    public void setAdServices(List<ServiceItem> adServices) {
        this.adServices = adServices;
    }

    public void setSuppliers(List<SupplierConfig> suppliers) {
        this.suppliers = suppliers;
    }

    /** The supplier of that name, or null. */
    public SupplierConfig getSupplier(String name) {
        // Linear search by name, so when names repeat the first match wins; suppliers must be set
        // before this is called.
        for (SupplierConfig supplier : suppliers) {
            if (supplier.name.equals(name)) {
                return supplier;
            }
        }
        return null;
    }

    public static class ServiceItem {
        private String name;
        /**
         * Each service carries its order value; nothing here sorts the lists by it.
         */
        private int order;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public int getOrder() {
            return order;
        }

        public void setOrder(int order) {
            this.order = order;
        }
    }

    public static class SupplierConfig {
        private String name;
        private Map<String, String> domains;
        private Map<String, Integer> reports;

        public void setName(String name) {
            this.name = name;
        }

        public void setDomains(Map<String, String> domains) {
            this.domains = domains;
        }

        public void setReports(Map<String, Integer> reports) {
            this.reports = reports;
        }

        /**
         * Returns null for a key the map lacks; the map itself must have been set.
         */
        public String getDomain(String key) {
            return domains.get(key);
        }

        /**
         * Boxed, so an absent switch comes back as null rather than 0; unboxing that null into an
         * int would throw.
         */
        public Integer getReport(String key) {
            return reports.get(key);
        }
    }
}

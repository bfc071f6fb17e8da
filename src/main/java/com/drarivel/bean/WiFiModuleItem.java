package com.drarivel.bean;

/**
 * One Wi-Fi module found during setup: its id (the MAC) and what else is known of it (its IP).
 */
public class WiFiModuleItem {
    private String id;
    private String info;

    public WiFiModuleItem(String id, String info) {
        this.id = id;
        this.info = info;
    }

    public String getId() {
        return id;
    }

    public String getInfo() {
        return info;
    }
}

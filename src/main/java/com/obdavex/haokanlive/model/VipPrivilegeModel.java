package com.obdavex.haokanlive.model;

/**
 * One VIP privilege cell: its name and the drawable resource id of its icon.
 */
public class VipPrivilegeModel {

    private String name;
    private int imageId;

    /**
     * imageId is a drawable resource id and is used as is. Neither value changes after
     * construction.
     */
    public VipPrivilegeModel(String name, int imageId) {
        this.name = name;
        this.imageId = imageId;
    }

    public String getName() {
        return name;
    }

    public int getImageId() {
        return imageId;
    }
}

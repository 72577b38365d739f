/*
 * Holds the fields of a problem report: task and type ids, note, area, address, place name,
 * coordinates and the ids of uploaded images. It has setters only; the fields are private with no
 * getters.
 */
package cc.telsafen.riverPatrol.report;

import java.util.List;

/**
 * 上报问题表单
 */
public class ReportForm {

    private int taskId;
    private int typeId;
    private String note;
    private String area;
    private String address;
    private String locationName;
    private double lat;
    private double lng;
    /**
     * Image ids are longs, the same type as the id returned by ImgResponse.getId.
     */
    private List<Long> imgIds;

    public void setTaskId(int taskId) {
        this.taskId = taskId;
    }

    public void setTypeId(int typeId) {
        this.typeId = typeId;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public void setArea(String area) {
        this.area = area;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setLocationName(String locationName) {
        this.locationName = locationName;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public void setLng(double lng) {
        this.lng = lng;
    }

    public void setImgIds(List<Long> imgIds) {
        this.imgIds = imgIds;
    }
}

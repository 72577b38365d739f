/*
 * Request body for ending a patrol: the task id and the cached trail points. It has setters only;
 * the fields are private with no getters.
 */
package cc.telsafen.riverPatrol.comm.base;

import java.util.List;

/**
 * 结束巡河请求：任务 id 和轨迹
 */
public class BaseEndPatrolReq {

    private int id;
    private List<BasePatrolCacheReq> trails;

    public void setId(int id) {
        this.id = id;
    }

    public void setTrails(List<BasePatrolCacheReq> trails) {
        this.trails = trails;
    }
}

/*
 * Holds a patrol task that Gson parses from the start-patrol reply. Only id is read in
 * PatrolService, and int fields stay 0 when missing from the JSON.
 */
package cc.telsafen.riverPatrol.patrol;

/**
 * @ClassName PatrolTask
 * @Description 巡护任务实体类
 */
public class PatrolTask {

    private int id;
    private int patrollerId;//巡护员
    private int createId;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getPatrollerId() {
        return patrollerId;
    }

    public void setPatrollerId(int patrollerId) {
        this.patrollerId = patrollerId;
    }

    public int getCreateId() {
        return createId;
    }

    public void setCreateId(int createId) {
        this.createId = createId;
    }
}

/*
 * Lets a PatrolFragment register itself with its host activity, which then offers it each back
 * press first.
 */
package cc.telsafen.riverPatrol.comm;

import cc.telsafen.riverPatrol.patrol.PatrolFragment;

/**
 * 宿主页面把返回键交给选中的巡河页面处理
 */
public interface BackHandlerInterface {
    void setSelectedFragment(PatrolFragment patrolFragment);
}

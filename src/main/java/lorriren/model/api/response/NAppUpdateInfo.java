package lorriren.model.api.response;

import lorriren.model.data.AppUpdateInfo;

/**
 * Update info as the settings answer carries it; force is 1 for a forced update.
 */
public class NAppUpdateInfo {
    public String title;
    public String desc1;
    public String appLink;
    public int force;

    /**
     * Copies the fields as they are; force is passed on as an int.
     */
    public AppUpdateInfo toAppUpdateInfo() {
        return new AppUpdateInfo(title, desc1, appLink, force);
    }
}

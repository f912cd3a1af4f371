/*
 * Builds a Step record for the logged-in user with a fixed target of 10000, step type 1 and
 * calories from AppUtil.toMilliCalorie, marks it unsynced and passes it to
 * HealthDao.saveOrUpdateStep. With no stored user id it logs and saves nothing.
 */
package com.brinoto.jyou.watch.db;

import com.brinoto.jyou.watch.model.health.Step;
import com.brinoto.jyou.watch.utils.AppUtil;
import com.brinoto.jyou.watch.utils.LogUtil;
import com.brinoto.jyou.watch.utils.UserPreferences;

public class RecordUploader {
    public static void saveRecord(int stepData, String createTime) {
        String netUserId = UserPreferences.getUserNetId();
        if (netUserId.equals("")) {
            LogUtil.logError("The user did not login");
            return;
        }
        Step step = new Step();
        step.setCreateTime(createTime);
        step.setStepData(stepData);
        step.setTargetStep(10000);
        step.setStepType(1);
        step.setCalories(AppUtil.toMilliCalorie(stepData));
        step.setSync(false);
        step.setUserId(netUserId);
        HealthDao.saveOrUpdateStep(step);
    }
}

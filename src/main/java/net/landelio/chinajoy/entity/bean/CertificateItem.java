/*
 * Describes one certificate application and turns its status flag into display values.
 */
package net.landelio.chinajoy.entity.bean;

import android.graphics.Color;

import net.landelio.chinajoy.R;
import net.landelio.chinajoy.app.AppMgr;

public class CertificateItem {
    public String name;
    public String createTime;
    public String flag; // 流程状态。1：未提交；2：待审核；3：已通过；4：未通过。
    public String id;

	/**
	 * 获取办证状态。
	 * @return 办证状态。
	 */
	public String getState() {
    	// Compares the literal against flag, so a null flag reaches the end without an exception;
    	// the text comes from the app's resources through AppMgr's context.
    	if ("1".equals(flag))
    		return AppMgr.getContext().getResources().getString(R.string.not_submitted);
    	else if ("2".equals(flag))
    		return AppMgr.getContext().getResources().getString(R.string.pending_approval);
    	else if ("3".equals(flag))
    		return AppMgr.getContext().getResources().getString(R.string.passed);
    	else if ("4".equals(flag))
    		return AppMgr.getContext().getResources().getString(R.string.not_passed);
    	// Any flag other than 1 to 4 gives an empty string.
    	return "";
    }

    /**
     * Gives the status color for the same four flag values as getState.
     */
    public int getStateColor() {
    	if ("1".equals(flag))
    		return Color.parseColor("#999999");
    	else if ("2".equals(flag))
    		return Color.parseColor("#031272");
    	else if ("3".equals(flag))
    		return Color.parseColor("#00916E");
    	else if ("4".equals(flag))
    		return Color.parseColor("#EF701B");
    	// An unknown or null flag falls back to the same color as flag 2.
    	return Color.parseColor("#031272");
    }
}

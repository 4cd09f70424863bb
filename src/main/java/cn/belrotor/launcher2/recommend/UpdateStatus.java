/*
 * Holds the app count and reset type that applyResponse copies from a response with status ok.
 */
package cn.belrotor.launcher2.recommend;

public class UpdateStatus {
	public int count;
	public String resetType;
}

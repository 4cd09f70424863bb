package cn.belrotor.launcher2.recommend;

/**
 * One step of a recommend task, run in its background or after it.
 */
interface RecommendCallback {
	void onResult(RecommendTask task, RecommendSteps steps);
}

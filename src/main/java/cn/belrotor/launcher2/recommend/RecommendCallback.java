package cn.belrotor.launcher2.recommend;

/**
 * Receives a parsed response or an error from a recommend request.
 */
interface RecommendCallback {
	void onResult(RecommendResponse infos, ResponseError error);
}

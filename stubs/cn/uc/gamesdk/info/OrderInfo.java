// Stand-in for the game platform's sign-in and payment SDK, which is not rebuilt here.
// The stand-in makes an order from the payment it was given, its custom info as the order id.
package cn.uc.gamesdk.info;

public class OrderInfo {

	private final String orderId;
	private final float orderAmount;

	public OrderInfo(PaymentInfo paymentInfo) {
		orderId = paymentInfo.customInfo;
		orderAmount = paymentInfo.amount;
	}

	public String getOrderId() {
		return orderId;
	}

	public float getOrderAmount() {
		return orderAmount;
	}

	public int getPayWay() {
		return 0;
	}

	public String getPayWayName() {
		return "stand-in";
	}
}

/*
 * Holds the data of one payment order (ids, name, three prices, method, a developer string map and
 * a result code) and parcels it across Android process boundaries. Two families of int constants
 * share the class: PAYMENT_STATE_ values say where a payment stands, PAYMENT_RES_ values report
 * its outcome, and getServiceState maps a result onto a client state. descriptionRes turns a code
 * of either family into text. equals and hashCode rest on orderId alone, while isConsistant also
 * compares product id and price; the Parcel constructor and writeToParcel must keep the same field
 * order.
 */
package com.brisato.payment;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;
import java.util.Map;

/**
 * 支付Order，表示一次支付的信息。
 * 包括订单号、商品id、商品名、支付价格、支付方式、开发者私有信息及支付结果等。
 */
public class PaymentOrder implements Parcelable {
	
	//------------------------------------------------	
	// 支付记录相关
	//------------------------------------------------

	/**
	 * 支付前的准备状态,支付不成功时处于此状态
	 */
	public static final int PAYMENT_STATE_WAIT = 1;
	
	/**
	 * 支付后返回SDK，SDK的支付状态
	 */
	public static final int PAYMENT_STATE_CLIENT_SUCC = 2;
	/**
	 * 支付过程失败，尚未完成支付，通常需要重试支付
	 */
	public static final int PAYMENT_STATE_CLIENT_FAILED = 3;
	/**
	 * 恢复支付过程中用户取消支付
	 */
	public static final int PAYMENT_STATE_CLIENT_CANCEL = 4;
	/**
	 * 恢复支付过程中，找不到该支付记录等异常错误
	 */
	public static final int PAYMENT_STATE_UNKNOWN = 5;

	/**
	 * 支付成功，表示Server已收到支付数据
	 */
	public static final int PAYMENT_STATE_SUCCESS = 0;
	
	/**
	 * 支付宝完成创建订单，改订单允许使用支付宝支付
	 */
	public static final int PAYMENT_STATE_ALIPAY_CHECK = 10;
	
	/**
	 * 支付宝客户端支付完，支付宝校验订单地址
	 */
	public static final int PAYMENT_STATE_CHECK_PASS = 11;
	
	//------------------------------------------------
	// 后端返回日志信息
	//------------------------------------------------
	
	/**
	 * 成功
	 */
	public static final int PAYMENT_RES_SUCC = 100;
	/**
	 * 失败
	 */
	public static final int PAYMENT_RES_FAILED = 101;
	/**
	 * Server支付余额不足
	 */
	public static final int PAYMENT_RES_BALANCE_NOENOUGH = 102;
	/**
	 * Server用户不存在
	 */
	public static final int PAYMENT_RES_NO_SUCH_USER = 103;
	/**
	 * Server收到服务端取消
	 */
	public static final int PAYMENT_RES_CANCEL = 104;
	/**
	 * Server检测网络问题，需要稍候再试
	 */
	public static final int PAYMENT_RES_NETWORK_FAILED = 105;
	/**
	 * 重复提交的订单
	 */
	public static final int PAYMENT_RES_REPEAT = 107;
	/**
	 * 提交与记录不一致
	 */
	public static final int PAYMENT_RES_NO_CONSISTANT = 108;
	/**
	 * 超过限额
	 */
	public static final int PAYMENT_RES_BEYOND_LIMIT = 109;
	/**
	 * 不合法的提交参数
	 */
	public static final int PAYMENT_RES_INVALID_PARA = 110;
	/**
	 * 无效的调用服务，没有找到service
	 */
	public static final int PAYMENT_RES_INVALID_SERVICE = 111;
	/**
	 * SDK调用验证失败
	 */
	public static final int PAYMENT_RES_INVALID_CLIENT = 112;
	/**
	 * Server端不支持当前支付方式
	 */
	public static final int PAYMENT_RES_NOSUPPORT_METHOD = 113;
	/**
	 * Server端执行应用层支付操作失败，须等待拉去支付结果。
	 */
	public static final int PAYMENT_RES_APPLY_PAYMENT_FAILED = 114;
	/**
	 * Server端执行支付操作超时，需等待拉取
	 */
	public static final int PAYMENT_RES_OPERATE_TIMEOUT = 115;
	/**
	 * Server提示需要客户端更新
	 */
	public static final int PAYMENT_RES_CLIENT_UPDATE = 116;
	/**
	 * SDK执行异常
	 */
	public static final int PAYMENT_RES_CHECK_FAILED = -255;
	/**
	 * 未定义日志
	 */
	public static final int PAYMENT_RES_UNKNOWN = -1;
	
	/**
	 * raw订单号
	 */
	protected String orderId;
	/**
	 * product订单号 - 商品id
	 */
	protected String productId;
	/**
	 * product订单名 - 商品名
	 */
	protected String productName;
	/**
	 * 支付价格，按产品和支付调整
	 */
	protected double paymentPrice;

	/**
	 * 支付原始价格。也是product支付价格
	 */
	protected double paymentOriginPrice;

	/**
	 * 返款单价
	 */
	protected double callbackPrice;
	
	/**
	 * 指定的支付方式
	 */
	protected int payMethod;
	
	/**
	 * 允许开发者私有的支付信息
	 */
	protected Map<String, String> devPrivate;
	
	/**
	 * 支付处理后日志
	 */
	protected int payRes;
	
	/**
	 * 判断与给定订单的商品id、订单号及支付价格是否一致
	 * @return 一致时为true
	 */
	public boolean isConsistant(PaymentOrder order){
		// A null argument is never consistent.
		if(order == null)
			return false;
		// productId on this side must be non-null or equals throws, and a null orderId here fails
		// the check. Prices match when they differ by less than 0.0001: 9.99 against 9.99005
		// passes, but 9.99 against 9.9902 (a difference of 0.0002) fails.
		if(productId.equals(order.getProductId())
		      &&orderId != null && orderId.equals(order.getOrderId())
		      &&(Math.abs(paymentPrice-order.getPaymentPrice())<0.0001)){
		      return true;
		}
		return false;
	}
	
	/**
	 * orderId stays null and payRes stays 0, a value no PAYMENT_RES_ constant uses. The method
	 * defaults to letting the user choose, and the map starts empty so putDevPrivate can add
	 * entries at once.
	 */
	public PaymentOrder(){
		productId = "";
		productName = "";
		paymentPrice = 0.0;
		paymentOriginPrice = 0.0;
		callbackPrice = 0.0;
		payMethod = PaymentMethod.PAYMENT_METHOD_USER_SELECT;
		devPrivate = new HashMap<String, String>(); 
	}

	/**
	 * Reads the fields in exactly the order writeToParcel writes them; callbackPrice comes after
	 * payMethod and payRes, not next to the other two prices.
	 */
	public PaymentOrder(Parcel dest){
		orderId = dest.readString();
		productId = dest.readString();
		productName = dest.readString();
		paymentPrice = dest.readDouble();
		paymentOriginPrice = dest.readDouble();
		payMethod = dest.readInt();
		payRes = dest.readInt();
		callbackPrice = dest.readDouble();
		// readHashMap returns a raw HashMap, so the String types of its entries rest on writeMap
		// having stored String pairs.
		devPrivate = dest.readHashMap(HashMap.class.getClassLoader());
	}

	/**
	 * Accepts both state and result codes, so the two families must keep distinct values, or the
	 * switch gets duplicate case labels and fails to compile. Values without a case, such as 10,
	 * 11, 115 or -255, fall to the default, which appends the number: 115 gives "cannot decribe
	 * for state: 115".
	 */
	public static String descriptionRes(int res){

		String desc = "";
		switch(res){
		case PAYMENT_RES_APPLY_PAYMENT_FAILED:
			desc = "exe payment failed";
			break;
		case PAYMENT_RES_BALANCE_NOENOUGH:
			desc = "inefficient balance";
			break;
		case PAYMENT_RES_BEYOND_LIMIT:
			desc = "beyond limit";
			break;
		case PAYMENT_RES_CANCEL:
			desc = "user cancel";
			break;
		case PAYMENT_RES_CLIENT_UPDATE:
			desc = "state-client-update";
			break;
		case PAYMENT_RES_FAILED:
			desc = "payment failed";
			break;
		case PAYMENT_RES_INVALID_CLIENT:
			desc = "invalid client";
			break;
		case PAYMENT_RES_INVALID_PARA:
			desc = "invalid parameters";
			break;
		case PAYMENT_RES_INVALID_SERVICE:
			desc = "invalid service";
			break;
		case PAYMENT_RES_NETWORK_FAILED:
			desc = "network failed";
			break;
		case PAYMENT_RES_NOSUPPORT_METHOD:
			desc = "no support method";
			break;
		case PAYMENT_RES_NO_CONSISTANT:
			desc = "no consistant";
			break;
		case PAYMENT_RES_NO_SUCH_USER:
			desc = "not valid account";
			break;
		case PAYMENT_RES_REPEAT:
			desc = "order repeat";
			break;
		case PAYMENT_RES_SUCC:
			desc = "payment successful";
			break;
		case PAYMENT_RES_UNKNOWN:
			desc = "unknown payment state";
			break;
		case PAYMENT_STATE_CLIENT_CANCEL:
			desc = "state-client-cancel";
			break;
		case PAYMENT_STATE_CLIENT_FAILED:
			desc = "state-client-failed";
			break;
		case PAYMENT_STATE_CLIENT_SUCC:
			desc = "state-client-succ";
			break;
		case PAYMENT_STATE_SUCCESS:
			desc = "state-succ";
			break;
		case PAYMENT_STATE_UNKNOWN:
			desc = "state-unknown";
			break;
		case PAYMENT_STATE_WAIT:
			desc = "state-wait";
			break;
		default:
			desc = "cannot decribe for state: "+res;
		}
		return desc;
	}
	
	/**
	 * Collapses a result code into one of three client states. 100 gives 2 and 104 gives 4; every
	 * other code, including network failure 105 and timeout 115, gives 3.
	 */
	public static int getServiceState(int payRes){
		switch(payRes){
		case PaymentOrder.PAYMENT_RES_SUCC://支付成功
			return PaymentOrder.PAYMENT_STATE_CLIENT_SUCC;
		case PaymentOrder.PAYMENT_RES_CANCEL:
			return PaymentOrder.PAYMENT_STATE_CLIENT_CANCEL;
		default://暂无处理,默认都是失败
			return PaymentOrder.PAYMENT_STATE_CLIENT_FAILED;
		}
	}
	
	/**
	 * No file descriptors are written, so the content flags are zero.
	 */
	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Equality rests on orderId alone, and two null ids count as equal. Prices, product and result
	 * are ignored, so two copies of one order with different payRes compare equal.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// Requiring the exact same class means an instance of a subclass never equals a base
		// PaymentOrder.
		if (getClass() != obj.getClass())
			return false;
		PaymentOrder other = (PaymentOrder) obj;
		if (orderId == null) {
			if (other.orderId != null)
				return false;
		} else if (!orderId.equals(other.orderId))
			return false;
		return true;
	}


	public double getCallbackPrice() {
		return callbackPrice;
	}


	/**
	 * Returns the field itself, so changes made by the caller reach this order.
	 */
	public Map<String, String> getDevPrivate() {
		return devPrivate;
	}


	public String getOrderId() {
		return orderId;
	}

	/**
	 * 指定的支付方式
	 * @return 支付方式
	 */
	public int getPayMethod() {
		return payMethod;
	}

	/**
	 * 获得支付处理结果
	 * @return PAYMENT_RES_
	 */
	public int getPayRes() {
		return payRes;
	}


	public double getPaymentOriginPrice() {
		return paymentOriginPrice;
	}
	
	
	public double getPaymentPrice() {
		return paymentPrice;
	}
	
	public String getProductId() {
		return productId;
	}
	
	public String getProductName() {
		return productName;
	}
	
	/**
	 * Hashes only orderId, consistent with equals; a null id gives 31 (31 * 1 + 0).
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((orderId == null) ? 0 : orderId.hashCode());
		return result;
	}
	
	/**
	 * 提交支付信息，为对开发者私有的信息
	 * @param key
	 * @param value
	 */
	public void putDevPrivate(String key, String value){
		// Recreates the map when setDevPrivate(null) has cleared it, so the put below always has a
		// target.
		if(devPrivate == null){
			devPrivate = new HashMap<String, String>();
		}
		devPrivate.put(key, value);
	}
	
	public void setCallbackPrice(double callbackPrice) {
		this.callbackPrice = callbackPrice;
	}


	/**
	 * @param devPrivate 开发者的私有设置
	 */
	public void setDevPrivate(Map<String, String> devPrivate) {
		// Stores the caller's map reference as is; later changes by the caller show up in this
		// order and in what gets parcelled.
		this.devPrivate = devPrivate;
	}


	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	public void setPayMethod(int payMethod) {
		this.payMethod = payMethod;
	}


	public void setPayRes(int payRes) {
		this.payRes = payRes;
	}

	public void setPaymentOriginPrice(double paymentOriginPrice) {
		this.paymentOriginPrice = paymentOriginPrice;
	}
	public void setPaymentPrice(double price) {
		this.paymentPrice = price;
	}
	public void setProductId(String productId) {
		this.productId = productId;
	}
	
	public void setProductName(String productName) {
		this.productName = productName;
	}

	@Override
	public String toString() {
		// devPrivate is left out of this text.
		return "PaymentOrder [orderId=" + orderId + ", productId=" + productId 
				+ ", productName=" + productName + ", paymentPrice=" + paymentPrice 
				+ ", paymentOriginPrice=" + paymentOriginPrice + ", callbackPrice=" + callbackPrice 
				+ ", payMethod="+payMethod+", payRes="+payRes+ "]";
	}

	/**
	 * The order of these writes fixes the layout that the Parcel constructor reads back. A new
	 * field must be added at the same position in both places.
	 */
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(orderId);
		dest.writeString(productId);
		dest.writeString(productName);
		dest.writeDouble(paymentPrice);
		dest.writeDouble(paymentOriginPrice);
		dest.writeInt(payMethod);
		dest.writeInt(payRes);
		dest.writeDouble(callbackPrice);
		dest.writeMap(devPrivate);
	}
	/**
	 * Parcelable requires this: it rebuilds orders from a Parcel and allocates typed arrays of the
	 * requested size.
	 */
	public static final Creator<PaymentOrder> CREATOR = new Creator<PaymentOrder>() {
		public PaymentOrder createFromParcel(Parcel source) {
			return new PaymentOrder(source);
		}
		public PaymentOrder[] newArray(int size) {
			return new PaymentOrder[size];
		}
	};
}

package com.brisato.payment;

import java.util.List;

/**
 * 从后台获取Order的listener
 */
public interface OnOrderListListener {
	
	/**
	 * 接收到orderlist时的回调方法
	 * @param orderList 订单列表
	 */
	public void onReceiveOrderList(List<PaymentOrder> orderList);

}

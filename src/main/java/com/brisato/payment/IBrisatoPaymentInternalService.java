package com.brisato.payment;

import java.util.Map;

/**
 * 系统管理服务类
 *
 */
public interface IBrisatoPaymentInternalService extends BrisatoPaymentService {
    /**
     * 重新发起一次支付
     *
     * @param order
     * @param listener
     */
    boolean startCharge(PaymentOrder order, int paymentType, int period, String cmd, OnPaymentResultListener listener);

    /**
     * 设置支付更新
     *
     * @param orderId
     * @param state
     * @param code
     */
    void setPaymentOrderState(String orderId, int state, int code);

    /**
     * 获取支付汇率
     *
     * @param payType
     * @param period
     */
    double getPaymentRate(String payType, int period);

    /**
     * 检查支付状态
     *
     * @param orderId
     * @param listener
     */
    void checkChargeState(final String orderId, OnChargeResultListener listener);

    /**
     * 检查用户状态
     */
    void checkUserState();

    /**
     * 查询对应游戏是否需要登陆平台
     *
     * @param gameId
     */
    boolean requestAuthAccount(String gameId);

    public String getVerifiedEmail();

    /**
     * OnPaymentManagerListener declares onVerifyEmailRes(int code), the callback named for e-mail
     * verification results.
     */
    public void startVerifyEmail();

    /**
     * 登出用户
     */
    void logout();

    /**
     * 切换登陆用户
     */
    void switchUser();

    /**
     * 删除登陆用户
     */
    void removeAccount();

    /**
     * APK发来的消息
     *
     * @param message
     * @param type
     * @param code
     */
    public void sendMessage(String message, int type, int code);

    /**
     * 游戏层错误消息的回调, 包含UI，APK
     *
     * @param orderId
     * @param code
     * @param type
     * @param extra
     */
    void notifyExternalPaymentResult(String orderId, int code, int type, Map extra);

    /**
     * 设置自由的回调接口
     *
     * @param listener
     */
    void setPaymentManagerListener(OnPaymentManagerListener listener);

    /**
     * 平台管理回调
     */
    public static interface OnPaymentManagerListener {
        /**
         * 充值回调
         *
         * @param state
         * @param orderId
         * @param extra
         * @param order
         */
        void onPaymentActivityRes(int state, String orderId, Map extra, PaymentOrder order);

        /**
         * 更新充值状态
         *
         * @param orderId
         * @param state
         */
        void onPaymentStateUpdate(String orderId, int state);

        /**
         * 更新充值状态
         *
         * @param order
         * @param state
         */
        void onPaymentStateUpdateNew(PaymentOrder order, int state);

        /**
         * 账户更新
         *
         * @param record
         */
        void onAccountUpdate(BrisatoAccount record);

        /**
         * 游戏验证
         * @param code
         * @param account
         */
        void onAccountAuthRes(int code, BrisatoAccount account);

        /**
         * 登陆回调
         *
         * @param account
         * @param code
         */
        void onLoginRes(BrisatoAccount account, int code);

        /**
         * 注册账号回调
         *
         * @param account
         * @param code
         */
        void onRegRes(BrisatoAccount account, int code);

        /**
         * 更新充值状态
         *
         * @param orderId
         * @param state
         */
        public void onChargePaymentStateUpdate(String orderId, int state);

        /**
         * 邮箱激活
         * @param code
         */
        public void onVerifyEmailRes(int code);
    }
}

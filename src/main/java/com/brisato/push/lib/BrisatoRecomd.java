/*
 * Factory that returns a new RecomdServiceImpl bound to the given context on every call, so
 * callers each own a separate service instance.
 */
package com.brisato.push.lib;

import android.content.Context;

public class BrisatoRecomd {

    /**
     * 获取NibiruRecomdService对象实例
     */
    public static BrisatoRecomdService getBrisatoRecomdService(Context context) {
        return new RecomdServiceImpl(context);
    }
}

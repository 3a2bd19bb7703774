package com.cyvivio.app.main.user.bean;

import app.callback.Keyed;

import java.util.List;

/**
 * The user's feature rights (subscribe/right_list). All configs share one key, so a KeyedList
 * holds at most one.
 */
public class SubscribeConfigBean implements Keyed {
    private List<FunBean> fun;

    public List<FunBean> getFun() {
        return fun;
    }

    public void setFun(List<FunBean> fun) {
        this.fun = fun;
    }

    @Override
    public String getKey() {
        return "subscribe";
    }

    /**
     * One granted feature, matched by its product code.
     */
    public static class FunBean {
        private String productCode;

        public String getProductCode() {
            return productCode;
        }

        public void setProductCode(String productCode) {
            this.productCode = productCode;
        }
    }
}

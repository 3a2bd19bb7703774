/*
 * Plain holder for a server configuration: a flag, a string, and lists of servers, exchanges and
 * two kinds of market entries, each read and written through its own getter and setter. The nested
 * Server class stores one server's address, ports, limits and ids, plus fields the client sets
 * itself: an error mark and a type. Server's type constants are separate bits. Exchange holds an
 * id, name and code; Server's exchangeId is an int of the same kind as Exchange's id. Only Server
 * implements Serializable.
 */
package com.cyvivio.app.main.user.bean;

import com.cyvivio.app.main.market.quotation.entity.BigMarket;
import com.cyvivio.app.main.market.quotation.entity.SubMarket;

import java.io.Serializable;
import java.util.List;

public class UrlConfigBean {

    /**
     * Stored exactly as set; nothing in this class parses or checks it.
     */
    private String responseString;
    private int flag;
    /**
     * Every list field is null until its setter runs, and each getter returns the stored list
     * itself, not a copy, so changes through it change this bean.
     */
    private List<Server> sers;
    private List<Exchange> exhs;
    private List<SubMarket> ums;
    private List<BigMarket> bms;

    public String getResponseString() {
        return responseString;
    }

    public void setResponseString(String responseString) {
        this.responseString = responseString;
    }

    public int getFlag() {
        return flag;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }

    public List<Server> getSers() {
        return sers;
    }

    public void setSers(List<Server> sers) {
        this.sers = sers;
    }

    public List<Exchange> getExhs() {
        return exhs;
    }

    public void setExhs(List<Exchange> exhs) {
        this.exhs = exhs;
    }

    public List<SubMarket> getUms() {
        return ums;
    }

    public void setUms(List<SubMarket> ums) {
        this.ums = ums;
    }

    public List<BigMarket> getBms() {
        return bms;
    }

    public void setBms(List<BigMarket> bms) {
        this.bms = bms;
    }

    /**
     * Serializable, so a Server can be written with standard Java serialization. Its enclosing
     * bean and Exchange do not implement Serializable.
     */
    public static class Server implements Serializable{
        public static final int QUOTE_SERVER = 1; //行情服务器
        /**
         * Each constant is one bit: 1, 2, 4, 8 and 32, so types can be combined with | (1 | 2 = 3)
         * and tested with &. No constant here uses 16.
         */
        public static final int TRADE_SERVER = QUOTE_SERVER << 1; //交易服务器
        public static final int MESSAGE_SERVER = QUOTE_SERVER << 2; //消息推送服务器
        public static final int WARNING_SERVER = QUOTE_SERVER << 3; //预警服务器

        /**
         * 服务器信息服务器
         */
        public static final int INFO_SERVER = QUOTE_SERVER << 5;

        private int serverId;
        private int httpPort;
        private String ip;
        private int serverPort;
        private int maxConnection;
        private String serverName;
        private int exchangeId;
        /**
         * A separate int from the outer bean's flag, stored as set.
         */
        private int flag;

        //自定义属性
        private boolean isErrServer = false;//是否为出错服务器
        /**
         * Starts as QUOTE_SERVER (1), so a Server built without setType counts as a quote server.
         * The serverType field below is a different int that starts at 0.
         */
        private int type = QUOTE_SERVER;//服务器类型

        public int getServerId() {
            return serverId;
        }

        public void setServerId(int serverId) {
            this.serverId = serverId;
        }

        public int getHttpPort() {
            return httpPort;
        }

        public void setHttpPort(int httpPort) {
            this.httpPort = httpPort;
        }

        public String getIp() {
            return ip;
        }

        public void setIp(String ip) {
            this.ip = ip;
        }

        public int getServerPort() {
            return serverPort;
        }

        public void setServerPort(int serverPort) {
            this.serverPort = serverPort;
        }

        public int getMaxConnection() {
            return maxConnection;
        }

        public void setMaxConnection(int maxConnection) {
            this.maxConnection = maxConnection;
        }

        public String getServerName() {
            return serverName;
        }

        public void setServerName(String serverName) {
            this.serverName = serverName;
        }

        public int getExchangeId() {
            return exchangeId;
        }

        public void setExchangeId(int exchangeId) {
            this.exchangeId = exchangeId;
        }

        public int getFlag() {
            return flag;
        }

        public void setFlag(int flag) {
            this.flag = flag;
        }

        public boolean isErrServer() {
            return isErrServer;
        }

        public void setErrServer(boolean errServer) {
            // Only changes the mark; nothing in this class reads it.
            isErrServer = errServer;
        }

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }

        /**
         * Declared after the accessors above but part of the same class; all three stay null or 0
         * until set.
         */
        private String serverKey;
        private int serverNetId;
        private int serverType;

        public String getServerKey() {
            return serverKey;
        }

        public void setServerKey(String serverKey) {
            this.serverKey = serverKey;
        }

        public int getServerNetId() {
            return serverNetId;
        }

        public void setServerNetId(int serverNetId) {
            this.serverNetId = serverNetId;
        }

        public int getServerType() {
            return serverType;
        }

        public void setServerType(int serverType) {
            this.serverType = serverType;
        }
    }

    /**
     * Not Serializable, unlike Server, so it cannot be written with standard Java serialization.
     */
    public static class Exchange{
        private int exchangeId;
        private String exchangeName;
        private String exchangeCode;

        public int getExchangeId() {
            return exchangeId;
        }

        public void setExchangeId(int exchangeId) {
            this.exchangeId = exchangeId;
        }

        public String getExchangeName() {
            return exchangeName;
        }

        public void setExchangeName(String exchangeName) {
            this.exchangeName = exchangeName;
        }

        public String getExchangeCode() {
            return exchangeCode;
        }

        public void setExchangeCode(String exchangeCode) {
            this.exchangeCode = exchangeCode;
        }
    }

}

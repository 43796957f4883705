package com.cyvolia.xnpa.bean;

/**
 * Reply of /api/device/getdevicerunningstatus as read by Gson; the field names are the JSON keys.
 * Status and signal may arrive as JSON numbers, which Gson reads into the String fields.
 */
public class DeviceRunStatusBean {

    // The reply also carries err_code and err_msg; only data is read.
    private DataBean data;

    /**
     * This is null when the reply has no data object.
     */
    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        /**
         * A String field stays null when its key is absent.
         */
        private String name;
        private String status;      // 设备状态
        private String signal;      // 信号强度
        /**
         * An int field stays 0 when its key is absent, so an absent key cannot be told apart from
         * a real 0.
         */
        private int gasConcentration;       // 燃气浓度
        private int gasPeripheralType;      // 外设类型
        private int gasPeripheralStatus;    // 外设状态
        private int flammableGasType;       // 可燃气体类型

        public String getName() {
            return name;
        }

        public String getStatus() {
            return status;
        }

        public String getSignal() {
            return signal;
        }

        public int getGasConcentration() {
            return gasConcentration;
        }

        public int getGasPeripheralType() {
            return gasPeripheralType;
        }

        public int getGasPeripheralStatus() {
            return gasPeripheralStatus;
        }

        public int getFlammableGasType() {
            return flammableGasType;
        }
    }
}

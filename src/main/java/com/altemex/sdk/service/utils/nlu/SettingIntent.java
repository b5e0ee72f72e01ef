package com.altemex.sdk.service.utils.nlu;

/**
 * One setting operation: operands names the attribute (ATTR_VOLUME, ATTR_MODE, ...), operator the
 * action (Operator.ACT_*); value and datatype carry its argument. Public because the setting
 * handler looks up DealSettingMessage methods by reflection with this class as parameter type.
 */
public class SettingIntent implements Intent {

    private String operator;
    private String operands;
    private String confirm;
    private String deviceType;
    private String datatype;
    private String value;

    public String getOperator() {
        return operator;
    }

    public void setOperator(String operator) {
        this.operator = operator;
    }

    public String getOperands() {
        return operands;
    }

    public void setOperands(String operands) {
        this.operands = operands;
    }

    public String getConfirm() {
        return confirm;
    }

    public String getDeviceType() {
        return deviceType;
    }

    public String getDatatype() {
        return datatype;
    }

    public String getValue() {
        return value;
    }
}

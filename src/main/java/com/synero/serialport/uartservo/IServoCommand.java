/*
 * Holds the parts of one servo UART command as byte arrays: an id that starts as the single byte
 * 0x01, an instruction, parameters and a checksum. Subclasses supply the header and assemble the
 * full frame in buildForCommand.
 */
package com.synero.serialport.uartservo;

/**
 * define Servo UART Command
 */
public abstract class IServoCommand {
    protected static final String TAG = IServoCommand.class.getSimpleName();
    /**
     * setId replaces this array reference; it does not change the default array's contents.
     */
    protected byte[] id = {0x01};

    protected byte[] instruction;
    protected byte[] parameters;
    protected byte[] checkSum;

    public IServoCommand() {
    }

    public byte[] getId() {
        return id;
    }

    public byte[] getInstruction() {
        return instruction;
    }

    public byte[] getParameters() {
        return parameters;
    }

    public byte[] getCheckSum() {
        return checkSum;
    }

    public void setId(byte[] id) {
        this.id = id;
    }

    public void setInstruction(byte[] instruction) {
        this.instruction = instruction;
    }

    public void setParameters(byte[] parameters) {
        this.parameters = parameters;
    }

    abstract public byte[] getHeader();

    abstract public byte[] buildForCommand();

}

/*
 * Turns a Bluetooth-layer error code into readable English text through a default method, so
 * implementers get it without writing any code.
 */
package link.zhidou.zdlibrary.blt;

/**
 * The error codes of the Bluetooth layer and their texts.
 */
public interface BltErrors {

    /**
     * The readable text of a Bluetooth-layer error code.
     */
    default String errorCode2String(int code) {
        // Matches on exact values only, so a code next to a listed one, such as 1011, falls to the
        // default text.
        switch (code) {
            case 0:
                return "OK";
            case 1010:
                return "Lack permission";
            case 1020:
                return "Bluetooth not support";
            case 1022:
                return "Bluetooth not enabled";
            case 2000:
                return "Device not bonded";
            case 2010:
                return "Create bond timeout";
            case 2110:
                return "Connect timeout";
            case 2210:
                return "Login timeout";
            case 2299:
                return "Login device failed";
            case 3010:
                return "Service not found";
            case 3020:
                return "Characteristic not found";
            case 3030:
                return "Descriptor not found";
            // An unlisted code keeps its number in the text; for example, 42 becomes "Unknown
            // error: 42".
            default:
                return "Unknown error: " + code;
        }
    }
}

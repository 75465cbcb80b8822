/*
 * Compiles vertex and fragment shader sources and links them into a GL program, logging the GL
 * info log and throwing on failure. Callers run loadShader for each stage, pass both handles to
 * link, and then call use before drawing.
 */
package info.caldelia.batterytraffic.rendering;

import static android.opengl.GLES20.*;

import info.caldelia.batterytraffic.ActivityInterface;
import info.caldelia.batterytraffic.util.Logger;

// Compiles shaders and links them into a program
class Program {
    /**
     * Stays -1 until link succeeds, because a failed link throws before the assignment.
     */
    int programName = -1;
    /**
     * Static, so it is shared by every Program instance; use skips glUseProgram when this instance
     * is already recorded as active.
     */
    private static Program programInUse = null;
    private final ActivityInterface activity;

    Program(ActivityInterface activity) {
        this.activity = activity;
    }

    void link(int vertexShader, int fragmentShader) {
        int newProgramName = glCreateProgram();
        glAttachShader(newProgramName, vertexShader);
        glAttachShader(newProgramName, fragmentShader);
        glLinkProgram(newProgramName);
        final int[] linkStatus = new int[1];
        glGetProgramiv(newProgramName, GL_LINK_STATUS, linkStatus, 0);
        if (linkStatus[0] == 0) {
            String errorMessage = "Program linkage error";
            Logger.log(activity.getContext(), errorMessage);
            Logger.log(activity.getContext(), glGetProgramInfoLog(newProgramName));
            throw new RuntimeException(errorMessage);
        }
        programName = newProgramName;
    }

    int loadShader(int type, String code) {
        int shader = glCreateShader(type);
        glShaderSource(shader, code);
        glCompileShader(shader);
        final int[] compileStatus = new int[1];
        glGetShaderiv(shader, GL_COMPILE_STATUS, compileStatus, 0);
        if (compileStatus[0] == 0) {
            StringBuilder errorMessage = new StringBuilder();
            errorMessage.append("Compilation error in ");
            // Any other shader type leaves the stage name out of the message.
            if (type == GL_VERTEX_SHADER) {
                errorMessage.append("vertex ");
            } else if (type == GL_FRAGMENT_SHADER) {
                errorMessage.append("fragment ");
            }
            errorMessage.append("shader");
            Logger.log(activity.getContext(), errorMessage.toString());
            Logger.log(activity.getContext(), glGetShaderInfoLog(shader));
            throw new RuntimeException(errorMessage.toString());
        }
        return shader;
    }

    void use() {
        if (programInUse != this) {
            glUseProgram(programName);
            programInUse = this;
        }
    }
}

package net.minecraft;

/** Stand-in for the game's command output: where a command source's feedback goes. */
public interface class_2165 {
    void standinSend(class_2561 text);
}

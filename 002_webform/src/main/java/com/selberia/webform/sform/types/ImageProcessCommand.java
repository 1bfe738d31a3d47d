/*
 * Maps the command strings rotate, crop and mask to enum constants; fromType scans every constant
 * with a case-sensitive match and returns null when none matches.
 */
package com.selberia.webform.sform.types;

public enum ImageProcessCommand {
  ROTATE("rotate"),
  CROP("crop"),
  MASK("mask");

  private String type;

  private ImageProcessCommand(String type) {
    this.type = type;
  }

  public String getType() {
    return type;
  }

  public static ImageProcessCommand fromType(String type) {
    for (ImageProcessCommand command : values()) {
      if (command.getType().equals(type)) {
        return command;
      }
    }
    return null;
  }
}

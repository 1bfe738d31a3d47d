/*
 * Pairs a point's coordinates, held by JPoint, with a path command, as one entry of a path.
 */
package com.selberia.webform.sform.annotation.converting.json.common;

public class JPathPoint extends JPoint {
	private JPathCommand pathCommand = null;
	
	public JPathPoint(JPathCommand pathCommand, float x, float y) {
		super(x, y);
		
		this.pathCommand = pathCommand;
	}
	
	public JPathCommand getPathCommand() {
		return pathCommand;
	}
	
	public void setPathCommand(JPathCommand pathCommand) {
		this.pathCommand = pathCommand;
	}

	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		
		// pathCommand must be non-null here, or toString throws NullPointerException.
		builder.append("[pathCommand=").append(pathCommand.getName()).append(", ")
			   .append(super.toString()).append("]");
		
		return builder.toString();
	}
}

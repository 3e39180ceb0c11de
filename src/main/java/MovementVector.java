/**
 * Fixed point movement vector.
 */
public class MovementVector implements GameConstants {
	public int x;
	public int y;
	
	public MovementVector() {
		this.x = 0;
		this.y = 0;
	}
	
	public MovementVector(int x, int y) {
		this.x = x;
		this.y = y;
	}
	
	/**
	 * Copies both int components, so later changes to either vector leave the other unchanged.
	 */
	public MovementVector(MovementVector vector) {
		this.x = vector.x;
		this.y = vector.y;
	}
	
	public void setVector(MovementVector vector) {
		this.x = vector.x;
		this.y = vector.y;
	}
	
	public void setVector(int x, int y) {
		this.x = x;
		this.y = y;
	}
	
	/**
	 * Returns a new vector and leaves both operands unchanged; plus works the same way.
	 */
	public MovementVector minus(MovementVector vector) {
		return new MovementVector(this.x - vector.x, this.y - vector.y);
	}
	
	public MovementVector plus(MovementVector vector) {
		return new MovementVector(this.x + vector.x, this.y + vector.y);
	}
	
	/**
	 * Unlike minus and plus, this changes the vector in place through Engine.mulAcc.
	 */
	public void scaleThis(int scale) {
		x = Engine.mulAcc(x, scale);
		y = Engine.mulAcc(y, scale);
	}
	
	/**
	 * Gives the same result as the copy constructor.
	 */
	public MovementVector copy() {
		MovementVector vector = new MovementVector();
		vector.x = x;
		vector.y = y;
		return vector;
	}
	
	public boolean isPreciseZero() {
		return (x == 0 && y == 0);
	}
	
	/**
	 * Looser than isPreciseZero: x = 255 and y = -200 count as zero here, because both magnitudes
	 * are below ONE.
	 */
	public boolean isZero() {
		return (Math.abs(x) < ONE && Math.abs(y) < ONE);
	}
	
	public int getLength() {
		// Takes the square root of the squared distance from the origin.
		return Engine.sqrt(Engine.getDistance2(0, 0, x, y));
	}
	
	public int getAngle() {
		return Engine.getAngle(0, 0, x, y);
	}
	
	public boolean isSameAs(MovementVector vector) {
		return (x == vector.x && y == vector.y);
	}

	public boolean isSameAsNoPrecision(MovementVector vector) {
		return Engine.p2i(x) == Engine.p2i(vector.x) && Engine.p2i(y) == Engine.p2i(vector.y); 
	}

}

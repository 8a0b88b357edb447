public class HelloWorld {

	public static void main(String[] args) {
		// Prints a greeting.
		System.out.println("Hello, World!");
	}
}

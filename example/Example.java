import com.beldaza.xmop.XMOPFactory;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

/** Saves a car holding a nested part and an array, loads it back from those bytes and describes its class. */
public class Example
{
	public static class Part
	{
		public String name = "wheel";
		public int [] sizes = { 16, 17 };
	}

	public static class Car
	{
		public String model = "roadster";
		public double price = 12500.5;
		public Part part = new Part();
	}

	public static void main(String [] args) throws Exception
	{
		Car car = new Car();
		car.part.name = "spare wheel";
		XMOPFactory factory = new XMOPFactory();
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		factory.Save(car, bytes);
		System.out.println(bytes);

		Car loaded = (Car) factory.Load(new ByteArrayInputStream(bytes.toByteArray()));
		System.out.println("loaded part name: " + loaded.part.name);

		factory.Describe(Car.class, System.out);
		System.out.println();
	}
}

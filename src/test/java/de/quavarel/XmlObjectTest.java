/*
 * Exercises the XML-to-object mapping both ways on small beans. A SAX parse through
 * ObjectDefaultHanlder fills a Garage from XML, ObjToXml writes it back, and DefaultMapper's name,
 * enum, setter and adder rules are called directly. Element names map to bean properties, setters
 * and adders, so the bean classes here are shaped to fit the mapper. read and assertGarage give
 * one check that the parse test and the round-trip test share.
 */
package de.quavarel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.generationjava.io.xml.SimpleXmlWriter;

import de.quavarel.otox.ObjToXml;
import de.quavarel.xtoo.DefaultMapper;
import de.quavarel.xtoo.Mapper;
import de.quavarel.xtoo.ObjectDefaultHanlder;

import java.io.ByteArrayInputStream;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.SAXParserFactory;

import org.junit.Test;
import org.xml.sax.SAXException;

/** On a plain JVM: XML to a bean under SAX, and the bean back to XML. */
public class XmlObjectTest {

	/**
	 * Each constant tests an enum name rule. plug_in is written as plug-in. STATIC is read from
	 * lower-case static. bi__fuel_flex is written as bi_fuel-flex, where a double underscore gives
	 * one underscore.
	 */
	public enum Fuel { petrol, plug_in, STATIC, bi__fuel_flex }

	/**
	 * cars has a getter and an adder, so a car element inside cars is added through addCar. fuels
	 * has only addFuel, so the test reads the field directly.
	 */
	public static class Garage {
		private String id;
		private Owner owner;
		private final List<Car> cars = new ArrayList<Car>();
		public String getId() { return id; }
		public void setId(String id) { this.id = id; }
		public Owner getOwner() { return owner; }
		public void setOwner(Owner owner) { this.owner = owner; }
		public List<Car> getCars() { return cars; }
		public void addCar(Car car) { cars.add(car); }
		private final List<Fuel> fuels = new ArrayList<Fuel>();
		public void addFuel(Fuel fuel) { fuels.add(fuel); }
	}

	/**
	 * A Car subtype with nothing of its own, used to check that setCar and addCar accept it.
	 */
	public static class Van extends Car {
	}

	/**
	 * Holds the text of the owner element. The parse fills it either from the element text or from
	 * a value attribute.
	 */
	public static class Owner {
		private String value;
		public String getValue() { return value; }
		public void setValue(String value) { this.value = value; }
	}

	public static class Car {
		private String model;
		private int speed;
		private Fuel fuel;
		public String getModel() { return model; }
		public void setModel(String model) { this.model = model; }
		public int getSpeed() { return speed; }
		public void setSpeed(int speed) { this.speed = speed; }
		public Fuel getFuel() { return fuel; }
		public void setFuel(Fuel fuel) { this.fuel = fuel; }
	}

	/**
	 * The car model comes as an attribute and the second fuel as plug-in, so reading needs both
	 * the attribute rule and the enum rule.
	 */
	private static final String XML = "<garage>\n <id>g7</id>\n <owner>Kim</owner>\n <cars>\n"
			+ "  <car model=\"k5\"><speed>210</speed><fuel>petrol</fuel></car>\n"
			+ "  <car model=\"ev6\"><speed>260</speed><fuel>plug-in</fuel></car>\n </cars>\n</garage>";

	/**
	 * The handler fills the given Garage in place. Its root tag is garage, so the root element
	 * maps onto the bean itself.
	 */
	private static Garage read(String xml) throws Exception {
		Garage garage = new Garage();
		SAXParserFactory.newInstance().newSAXParser()
				.parse(new ByteArrayInputStream(xml.getBytes("UTF-8")), new ObjectDefaultHanlder(garage, "garage", new DefaultMapper(), ""));
		return garage;
	}

	private static void assertGarage(Garage garage) {
		assertEquals("g7", garage.getId());
		assertEquals("Kim", garage.getOwner().getValue());
		assertEquals(2, garage.getCars().size());
		Car ev = garage.getCars().get(1);
		assertEquals("ev6", ev.getModel());
		assertEquals(260, ev.getSpeed());
		assertEquals(Fuel.plug_in, ev.getFuel());
		assertEquals(Fuel.petrol, garage.getCars().get(0).getFuel());
	}

	@Test
	public void xmlFillsTheBean() throws Exception {
		assertGarage(read(XML));
	}

	@Test
	public void beanIsWrittenBackAsXml() throws Exception {
		Mapper mapper = new DefaultMapper();
		// These rules make model an attribute of car and make owner's Value the text of the owner
		// element, as in the input.
		mapper.addAttribute("//cars/car/model");
		mapper.addTextValueMapping("//owner", "Value");
		String xml = new ObjToXml(new SimpleXmlWriter(new StringWriter()), mapper).toXml(read(XML));

		assertTrue(xml, xml.startsWith("<garage>"));
		assertTrue(xml, xml.contains("<owner>Kim</owner>"));
		assertTrue(xml, xml.contains("<car model=\"ev6\">"));
		assertTrue(xml, xml.contains("<fuel>plug-in</fuel>"));
		assertTrue(xml, xml.contains("<speed>260</speed>"));
		// Parsing the written XML must give the same bean values as the original.
		assertGarage(read(xml));
	}

	/** Tags and methods map both ways; enum values take "-" for "_" and "_" for "__". */
	@Test
	public void namesAndEnumValuesMapBothWays() {
		DefaultMapper mapper = new DefaultMapper();
		// A hyphenated tag becomes camel case after get, and back again: dhcp-users becomes
		// getDhcpUsers. For a list getter, entries becomes getEntryList.
		assertEquals("getDhcpUsers", mapper.toMethod("dhcp-users", Mapper.TYPE.GET, ""));
		assertEquals("dhcp-users", mapper.toTag("getDhcpUsers", ""));
		assertEquals("getEntryList", mapper.toMethod("entries", Mapper.TYPE.GET_LIST, ""));
		assertEquals("plug-in", mapper.valueToString(Fuel.plug_in, "fuel", ""));

		Car car = new Car();
		mapper.setValue("plug-in", car, "fuel", "");
		assertEquals(Fuel.plug_in, car.getFuel());
		// An Integer passed to the String setter setModel arrives as "7".
		mapper.setValue(Integer.valueOf(7), car, "model", "");
		assertEquals("7", car.getModel());

		mapper.setValue("static", car, "fuel", "");
		assertEquals(Fuel.STATIC, car.getFuel());
		assertEquals("bi_fuel-flex", mapper.valueToString(Fuel.bi__fuel_flex, "fuel", ""));
		mapper.setValue("bi_fuel-flex", car, "fuel", "");
		assertEquals(Fuel.bi__fuel_flex, car.getFuel());

		Garage garage = new Garage();
		// addValue goes through the adder for the tag. It converts the string for addFuel and
		// passes a Van straight to addCar.
		mapper.addValue("static", garage, "fuel", "");
		assertEquals(Fuel.STATIC, garage.fuels.get(0));
		mapper.addValue(new Van(), garage, "car", "");
		assertTrue(garage.getCars().get(0) instanceof Van);
		// A tag with no adder is ignored without an exception, and no type is found for it.
		mapper.addValue("x", garage, "no-such-list", "");
		assertEquals(null, mapper.getTypeFromAdder(garage, "no-such-list", ""));
	}

	/**
	 * Its only constructor takes an int, so the mapper cannot create one from a wheel element.
	 */
	public static class Wheel {
		public Wheel(int size) {
		}
	}

	public static class Depot {
		private Car car;
		private Wheel wheel;
		public Car getCar() { return car; }
		public void setCar(Car car) { this.car = car; }
		public Wheel getWheel() { return wheel; }
		public void setWheel(Wheel wheel) { this.wheel = wheel; }
	}

	/**
	 * A subtype fills its supertype's property; an element without text keeps its attributes; a
	 * child that cannot be made stops the parse.
	 */
	@Test
	public void subtypesAndEmptyElementsAreMapped() throws Exception {
		Depot depot = new Depot();
		new DefaultMapper().setValue(new Van(), depot, "car", "");
		assertTrue(depot.getCar() instanceof Van);

		// The id text holds a character reference, and the handler must join the pieces the parser
		// hands over so the id reads g7. The owner element has no text, so its value attribute
		// fills it, just as the attribute fills model for the empty car.
		Garage garage = read("<garage><id>g&#55;</id><owner value=\"Kim\"/><cars><car model=\"k5\"/></cars></garage>");
		assertEquals("g7", garage.getId());
		assertEquals("Kim", garage.getOwner().getValue());
		assertEquals("k5", garage.getCars().get(0).getModel());

		// Making the Wheel fails, and the failure reaches the caller as a SAXException that ends
		// the parse.
		try {
			SAXParserFactory.newInstance().newSAXParser().parse(new ByteArrayInputStream("<depot><wheel><size>1</size></wheel></depot>".getBytes("UTF-8")),
					new ObjectDefaultHanlder(new Depot(), "depot", new DefaultMapper(), ""));
			fail("the wheel has no constructor without arguments");
		} catch (SAXException expected) {
		}
	}
}
